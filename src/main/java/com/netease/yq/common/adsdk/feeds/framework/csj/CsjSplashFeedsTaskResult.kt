/*
 * Holds the outcome of a splash feed ad load. isSuccess is true only when the feed ad is non-null,
 * and getData wraps the position, feed ad and ad config into a SplashAdInfo. ofError stores a null
 * ad with the given code and message. ofFeedAd stores the ad with code 0 and no message, so
 * passing it a null ad still reads as a failure.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjSplashFeedsTaskResult(pos: Int,
                               private val feedAd: TTFeedAd?,
                               ad: AdInfo?,
                               code: Int = 0,
                               msg: String? = null): TaskResult(pos, ad, code, msg) {
    override fun isSuccess(): Boolean {
        return this.feedAd != null
    }

    override fun getData(): Any? {
        return SplashAdInfo(position, feedAd, adInfo)
    }

    companion object {
        @JvmStatic
        fun ofError(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjSplashFeedsTaskResult {
            return CsjSplashFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun ofFeedAd(pos: Int, csjFeedsAd: TTFeedAd?, ad: AdInfo?): CsjSplashFeedsTaskResult {
            return CsjSplashFeedsTaskResult(pos, csjFeedsAd, ad)
        }
    }
}
