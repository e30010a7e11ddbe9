/*
 * Carries the outcome of a GDT splash native ad request: isSuccess is true only when the native ad
 * is non-null, and getData wraps position, ad and config in a SplashAdInfo. createFailed always
 * passes a null ad, so it reports failure whatever code it holds, while createForAd leaves the
 * code at 0 but still reports failure if the ad it receives is null.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData
import kotlin.jvm.JvmStatic

class GdtWaterfallSplashDrawFeedsTaskResult(
    pos: Int,
    private val nativeAd: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun createFailed(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallSplashDrawFeedsTaskResult {
            return GdtWaterfallSplashDrawFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createForAd(pos: Int, gdtFeedsAd: NativeUnifiedADData?, ad: AdInfo?): GdtWaterfallSplashDrawFeedsTaskResult {
            return GdtWaterfallSplashDrawFeedsTaskResult(pos, gdtFeedsAd, ad)
        }

    }

    override fun isSuccess(): Boolean {
        return nativeAd != null
    }

    override fun getData(): Any {
        return SplashAdInfo(position, nativeAd, adInfo)
    }

}
