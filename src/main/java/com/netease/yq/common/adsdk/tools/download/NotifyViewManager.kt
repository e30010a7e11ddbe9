package com.netease.yq.common.adsdk.tools.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.tools.ContextHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the APK downloads by url and their notifications: progress while downloading, and one
 * button that pauses, resumes or (when finished) installs, through NotifyViewReceiver.
 */
object NotifyViewManager {
    const val ACTION = "com.lofter.android.ad.remoteViews.resume_pause_install"
    const val CHANNEL_ID = "lofter_notification_low"

    private val views = ConcurrentHashMap<String, NotifyView>()
    private val nextId = AtomicInteger(20000)

    private fun context(): Context = ContextHelper.getApplicationContext()

    private fun manager(): NotificationManager =
        context().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun findNotifyView(url: String): NotifyView? = views[url]

    /** Keeps a record for the url, the one it has when the download was paused. */
    fun prepare(url: String) {
        views.getOrPut(url) { NotifyView(url) }
    }

    fun isDownloading(url: String): Boolean = views[url]?.downloading == true

    fun setDownloading(url: String, downloading: Boolean) {
        views[url]?.downloading = downloading
    }

    fun getNotificationId(url: String): Int = views[url]?.notifyId ?: 0

    fun createNotifyView(context: Context, url: String, adInfo: AdInfo?, appIcon: Bitmap?) {
        val view = views.getOrPut(url) { NotifyView(url) }
        view.adInfo = adInfo
        view.appIcon = appIcon
        if (view.notifyId == 0) {
            view.notifyId = nextId.incrementAndGet()
        }
        show(view)
    }

    fun setCall(url: String, call: retrofit2.Call<*>) {
        views[url]?.call = call
    }

    fun setFile(url: String, file: File) {
        views[url]?.file = file
    }

    fun setTotalLength(url: String, totalLength: Long) {
        views[url]?.totalLength = totalLength
    }

    fun updateProgress(url: String, progress: Int, downloadedLength: Long, totalLength: Long) {
        val view = views[url] ?: return
        view.progress = progress
        view.downloadedLength = downloadedLength
        view.totalLength = totalLength
        if (view.state != NotifyView.State.PAUSED) {
            view.state = NotifyView.State.DOWNLOADING
        }
        show(view)
    }

    fun getState(url: String): NotifyView.State? = views[url]?.state

    fun setState(url: String, state: NotifyView.State) {
        val view = views[url] ?: return
        view.state = state
        if (state == NotifyView.State.FINISHED) {
            view.progress = 100
        }
        show(view)
    }

    fun updateState(url: String, state: NotifyView.State) = setState(url, state)

    /** Stops the running download; the file keeps what came, for a resume. */
    fun pause(url: String) {
        views[url]?.call?.cancel()
    }

    fun resume(url: String) {
        views[url]?.call = null
    }

    /** The download ended (done, failed or paused): its call is dropped. */
    fun release(url: String) {
        views[url]?.call = null
    }

    fun cancelNotifyView(url: String) {
        val view = views.remove(url) ?: return
        if (view.notifyId != 0) {
            manager().cancel(view.notifyId)
        }
    }

    fun dismiss(url: String) {
        val view = views[url] ?: return
        if (view.notifyId != 0) {
            manager().cancel(view.notifyId)
        }
    }

    fun remove(url: String) {
        views.remove(url)
    }

    private fun show(view: NotifyView) {
        if (view.notifyId == 0) return
        val context = context()
        if (Build.VERSION.SDK_INT >= 26) {
            manager().createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.yq_ad_download_notify_channel_msg), NotificationManager.IMPORTANCE_LOW))
        }
        val tap = Intent(ACTION).setClass(context, NotifyViewReceiver::class.java).putExtra("url", view.apkUrl)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0)
        val pending = PendingIntent.getBroadcast(context, view.notifyId, tap, flags)
        val (text, button) = when (view.state) {
            NotifyView.State.FINISHED -> context.getString(R.string.yq_ad_download_success) to context.getString(R.string.yq_ad_download_install)
            NotifyView.State.PAUSED -> context.getString(R.string.yq_ad_download_paused, view.progress) to context.getString(R.string.yq_ad_download_resume)
            else -> context.getString(R.string.yq_ad_download_progress, view.progress) to context.getString(R.string.yq_ad_download_pause)
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(view.adInfo?.appName ?: context.getString(R.string.yq_ad_download_notify_channel_msg))
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .setContentIntent(pending)
            .addAction(0, button, pending)
        if (view.state != NotifyView.State.FINISHED) {
            builder.setProgress(100, view.progress, view.state == NotifyView.State.NOT_STARTED)
        }
        view.appIcon?.let { builder.setLargeIcon(it) }
        manager().notify(view.notifyId, builder.build())
    }
}
