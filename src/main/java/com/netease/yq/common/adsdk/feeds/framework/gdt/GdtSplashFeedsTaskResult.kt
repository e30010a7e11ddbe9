/*
 * Wraps the result of loading a GDT native unified ad as a TaskResult. Success means only that a
 * NativeUnifiedADData is present, and getData bundles it with the position and ad info into a
 * SplashAdInfo. The companion factories build either an error result with no ad or an ad result
 * with code 0.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtSplashFeedsTaskResult(
    pos: Int,
    private val gdtFeedsAd: NativeUnifiedADData?, ad: AdInfo?,
    code: Int = 0, msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    /**
     * Only the ad object is checked, so code and msg play no part in success.
     */
    override fun isSuccess(): Boolean {
        return gdtFeedsAd != null
    }

    override fun getData(): Any? {
        return SplashAdInfo(position, gdtFeedsAd, adInfo)
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtSplashFeedsTaskResult {
            return GdtSplashFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createWithAd(
            pos: Int,
            gdtFeedsAd: NativeUnifiedADData?, ad: AdInfo?
        ): GdtSplashFeedsTaskResult {
            return GdtSplashFeedsTaskResult(pos, gdtFeedsAd, ad, 0, null)
        }
    }
}
