package com.netease.yq.common.adsdk.tools.download

import android.graphics.Bitmap
import com.netease.yq.common.adsdk.ad.AdInfo
import java.io.File

/** The download of one APK url as its notification shows it. */
class NotifyView(val apkUrl: String) {
    enum class State {
        /** Asked for; no byte has come yet. */
        NOT_STARTED,
        DOWNLOADING,
        PAUSED,
        /** Going on again after a pause. */
        RESUMED,
        FINISHED
    }

    @Volatile var state: State = State.NOT_STARTED
    /** 0 until its notification is made. */
    var notifyId: Int = 0
    var adInfo: AdInfo? = null
    var appIcon: Bitmap? = null
    var file: File? = null
    @Volatile var call: retrofit2.Call<*>? = null
    @Volatile var downloading: Boolean = false
    var progress: Int = 0
    var downloadedLength: Long = 0
    var totalLength: Long = 0
}
