/*
 * Wraps the outcome of a splash draw feed ad load. Success depends only on whether the draw feed
 * ad is present, and getData packs the position, ad and ad config into a SplashAdInfo. ofError
 * builds the failing form with a null ad. ofDrawFeedAd builds the successful form with code 0 and
 * no message, though a null ad passed to it still reads as a failure.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjSplashDrawFeedsTaskResult(pos: Int,
                                   private val drawFeedAd: TTDrawFeedAd?,
                                   ad: AdInfo?,
                                   code: Int = 0,
                                   msg: String? = null): TaskResult(pos, ad, code, msg) {
    override fun isSuccess(): Boolean {
        return this.drawFeedAd != null
    }

    override fun getData(): Any? {
        return SplashAdInfo(position, drawFeedAd, adInfo)
    }

    companion object {
        @JvmStatic
        fun ofError(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjSplashDrawFeedsTaskResult {
            return CsjSplashDrawFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun ofDrawFeedAd(pos: Int, csjDrawFeedsAd: TTDrawFeedAd?, ad: AdInfo?): CsjSplashDrawFeedsTaskResult {
            return CsjSplashDrawFeedsTaskResult(pos, csjDrawFeedsAd, ad)
        }
    }
}
