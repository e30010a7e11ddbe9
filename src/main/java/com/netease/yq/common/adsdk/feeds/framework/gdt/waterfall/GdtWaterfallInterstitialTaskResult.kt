/*
 * Carries the outcome of a GDT unified interstitial load for the waterfall. It holds the
 * UnifiedInterstitialAD on success, or only a code and message on error; createError and
 * createSuccess are the two ways it is built.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD

class GdtWaterfallInterstitialTaskResult(
        pos: Int,
        private val gdtInterstitialAd: UnifiedInterstitialAD?,
        ad: AdInfo?,
        code: Int = 0,
        msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) =
                GdtWaterfallInterstitialTaskResult(pos, null, ad, code, msg)

        @JvmStatic
        fun createSuccess(
                pos: Int,
                gdtInterstitialAd: UnifiedInterstitialAD?,
                ad: AdInfo?
        ) = GdtWaterfallInterstitialTaskResult(pos, gdtInterstitialAd, ad)
    }

    /**
     * Success means only that the interstitial ad is non-null; the code and message play no part.
     */
    override fun isSuccess() = gdtInterstitialAd != null

    /**
     * Wraps the ad in RewardAdInfo even when the ad is null.
     */
    override fun getData(): Any = RewardAdInfo(gdtInterstitialAd, adInfo)
}
