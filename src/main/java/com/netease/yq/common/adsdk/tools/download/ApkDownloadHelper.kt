package com.netease.yq.common.adsdk.tools.download

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.netease.yq.common.adsdk.tools.ContextHelper

/** Names downloaded APKs and looks at their notifications. */
object ApkDownloadHelper {
    /**
     * The file an APK url is saved as: the last part of its path (letters, digits, dot, dash and
     * underscore kept), ending in .apk; a url without one gets a name from its hash.
     */
    fun getFileName(url: String): String {
        val last = Uri.parse(url).lastPathSegment?.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val name = if (last.isNullOrEmpty() || last.startsWith(".")) "download_" + Integer.toHexString(url.hashCode()) else last
        return if (name.endsWith(".apk", ignoreCase = true)) name else "$name.apk"
    }

    /** Whether the notification with that id is on screen. */
    fun isNotificationVisible(notifyId: Int): Boolean {
        val manager = ContextHelper.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.activeNotifications.any { it.id == notifyId }
    }
}
