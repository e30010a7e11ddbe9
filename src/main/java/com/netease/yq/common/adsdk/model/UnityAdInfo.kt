/*
 * Gives one view of a feed ad whatever its source: a TTDrawFeedAd or NativeUnifiedADData when set,
 * otherwise the plain AdInfo. Each getter checks gdtNativeAd first, then csjDrawFeedAd, then
 * adInfo, so if both network ads are set the NativeUnifiedADData values win. The main title, sub
 * title and avatar getters return "" when all three sources are null. destroy releases both
 * network ad objects.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.qq.e.ads.nativ.NativeUnifiedADData

@Keep
data class UnityAdInfo(
        val adInfo: AdInfo?,
        var csjDrawFeedAd: TTDrawFeedAd?,
        var gdtNativeAd: NativeUnifiedADData?,
) {
    companion object {
        const val CSJ_ACTION_TYPE_DEEPLINK = 3 //	跳转deeplink
        const val CSJ_ACTION_TYPE_DOWNLOAD = 4 //	应用下载
        const val CSJ_ACTION_TYPE_DIAL = 5 //	拨打电话
        const val CSJ_ACTION_TYPE_URL = 2 //	跳转网页
    }

    /**
     * Builds an instance backed only by AdInfo, with both network ads null.
     */
    constructor(adInfo: AdInfo?) : this(adInfo, null, null)

    /**
     * True only when the draw ad exists and has produced a view.
     */
    fun isValidCsjDrawFeedAd() : Boolean {
        return csjDrawFeedAd != null && csjDrawFeedAd?.adView != null
    }

    /**
     * An exception from either destroy call is logged at debug level and not rethrown.
     */
    fun destroy() {
        try {
            gdtNativeAd?.destroy()
            csjDrawFeedAd?.destroy()
        } catch (ex: java.lang.Exception) {
            AdLog.d("UnityAdInfo", "destroy: $ex")
        }
    }

    // 按钮标题
    fun getButtonTitle(): String {
        var title: String? = null
        if (gdtNativeAd != null) {
            title = gdtNativeAd?.buttonText
        } else if (csjDrawFeedAd != null && !csjDrawFeedAd?.buttonText.isNullOrEmpty()) {
            title = csjDrawFeedAd?.buttonText
        } else {
            title = adInfo?.getButtonTitle()
        }
        // Any null or empty result, whichever source it came from, becomes the default "查看详情"
        // label, so the !! below cannot throw.
        if (title.isNullOrEmpty()) {
            title = "查看详情"
        }
        return title!!
    }

    // 主标题
    fun getMainTitle(): String? {
        return if (gdtNativeAd != null) {
            gdtNativeAd?.title
        } else if (csjDrawFeedAd != null) {
            csjDrawFeedAd?.title
        } else {
            adInfo?.getMainTitle() ?: ""
        }
    }

    // 次标题
    fun getSubTitle(): String? {
        return if (gdtNativeAd != null) {
            gdtNativeAd?.desc
        } else if (csjDrawFeedAd != null) {
            csjDrawFeedAd?.description
        } else {
            adInfo?.getSubTitle() ?: ""
        }
    }

    // 广告主头像
    fun getSponsorAvatar(): String? {
        return if (gdtNativeAd != null) {
            gdtNativeAd?.iconUrl
        } else if (csjDrawFeedAd != null) {
            csjDrawFeedAd?.icon?.imageUrl
        } else {
            adInfo?.getAvatarUrl() ?: ""
        }
    }

    fun canPlayNext() = false
}
