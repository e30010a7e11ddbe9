/*
 * Holds the outcome of a GDT splash draw-feed load and wraps it in a SplashAdInfo for callers. On
 * success it carries a native ad; on failure it carries a code and message with a null ad.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtSplashDrawFeedsTaskResult(pos: Int, private val feedsAd: NativeUnifiedADData?, ad: AdInfo?, code: Int = 0, msg: String? = null) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun createFailure(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtSplashDrawFeedsTaskResult {
            return GdtSplashDrawFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createForFeeds(pos: Int, gdtFeedsAd: NativeUnifiedADData?, ad: AdInfo?): GdtSplashDrawFeedsTaskResult {
            return GdtSplashDrawFeedsTaskResult(pos, gdtFeedsAd, ad)
        }
    }

    /**
     * Success depends only on the native ad being present, whatever code was passed in.
     */
    override fun isSuccess(): Boolean {
        return feedsAd != null
    }

    /**
     * Returns a SplashAdInfo even for failures, in which case its ad is null.
     */
    override fun getData(): Any {
        return SplashAdInfo(pos, feedsAd, adInfo)
    }
}
