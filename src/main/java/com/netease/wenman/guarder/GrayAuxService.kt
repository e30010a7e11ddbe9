package com.netease.wenman.guarder

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Takes the same foreground notification id as the push service and leaves at once, so on SDK 19
 * to 24 the push service stays in the foreground without a notification showing.
 */
class GrayAuxService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(1001, Notification())
        stopForeground(true)
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
