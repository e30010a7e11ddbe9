/*
 * Carries the result of one GDT native splash-feeds request at a position as a TaskResult. ofError
 * builds a failure that holds only the code and message, and ofAd builds a result that holds the
 * native ad. getData wraps the position, the native ad and the AdInfo into a SplashAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData
import kotlin.jvm.JvmStatic

class GdtWaterfallSplashFeedsTaskResult(
    pos: Int,
    private val gdtFeedsAd: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null,
) : TaskResult(pos, ad, code, msg) {

    /**
     * Success depends only on the native ad being present, so ofAd with a null ad still counts as
     * a failure.
     */
    override fun isSuccess(): Boolean = gdtFeedsAd != null

    override fun getData(): Any = SplashAdInfo(position, gdtFeedsAd, adInfo)

    companion object {
        @JvmStatic
        fun ofError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallSplashFeedsTaskResult {
            return GdtWaterfallSplashFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun ofAd(
            pos: Int,
            gdtFeedsAd: NativeUnifiedADData?,
            ad: AdInfo?,
        ): GdtWaterfallSplashFeedsTaskResult {
            return GdtWaterfallSplashFeedsTaskResult(pos, gdtFeedsAd, ad)
        }
    }
}
