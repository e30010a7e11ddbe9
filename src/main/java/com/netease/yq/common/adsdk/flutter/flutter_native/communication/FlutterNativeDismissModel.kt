/*
 * Serializable holder describing how a Flutter page closes: the pop action, page and result maps,
 * and whether to animate.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FlutterNativeDismissModel(
    var popAction: String = "",
    var pageInfo: HashMap<String, Any>? = null,
    var isAnimated: Boolean = false,
    var resultInfo: HashMap<String, Any>? = null

) : Serializable {
    companion object {
        const val ACTION_CANCEL = "cancel"

        const val ACTION_CONFIRM = "confirm"
    }
}
