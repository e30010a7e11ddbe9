/*
 * Holds one process-wide guard helper that registers a screen-off and user-present receiver on a
 * context and puts a service in the foreground with a notification chosen by API level. Callers
 * reach it through instance. Register and unregister should be paired on the same context, and
 * setActivity only stores a reference.
 */
package com.netease.wenman.guarder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class GuardManager {
    private var activity: GuardActivity? = null
    private var lockScreenReceiver: LockScreenReceiver? = null
    fun setActivity(activity: GuardActivity?) {
        this.activity = activity
    }

    /**
     * A new receiver replaces the stored one on each call, so unregistering reaches only the most
     * recent one.
     */
    fun registerLockScreenReceiver(context: Context) {
        lockScreenReceiver = LockScreenReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        context.registerReceiver(lockScreenReceiver, intentFilter)
    }

    /**
     * Does nothing if no receiver was ever registered.
     */
    fun unregisterLockScreenReceiver(context: Context) {
        lockScreenReceiver?.run {
            context.unregisterReceiver(lockScreenReceiver)
        }
    }

    /**
     * Every branch uses notification id 1001. API 18 and 25 match none of the first three tests
     * and fall to the last branch. From API 26 a minimum-importance channel named after the app
     * label is created first, because a notification there needs a channel.
     */
    fun startForegroundCompat(service: Service) {
        if (Build.VERSION.SDK_INT < 18) {
            service.startForeground(1001, Notification())
        } else if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 25) {
            service.startService(Intent(service, GrayAuxService::class.java))
            service.startForeground(1001, Notification());
        } else if (Build.VERSION.SDK_INT >= 26) {
            val channelId = service.packageName
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(NotificationChannel(channelId, service.applicationInfo.loadLabel(service.packageManager), NotificationManager.IMPORTANCE_MIN))
            service.startForeground(1001, Notification.Builder(service, channelId).setSmallIcon(service.applicationInfo.icon).build())
        } else {
            service.startForeground(1001, Notification())
        }
    }

    /**
     * The JVM creates the enum constant once, on first use, which makes manager a single lazily
     * built instance.
     */
    enum class SingletonHolder {
        INSTANCE;
        private val manager: GuardManager = GuardManager()

        fun getManager(): GuardManager {
            return manager
        }
    }

    companion object {
        val instance: GuardManager
            get() = SingletonHolder.INSTANCE.getManager()
    }
}
