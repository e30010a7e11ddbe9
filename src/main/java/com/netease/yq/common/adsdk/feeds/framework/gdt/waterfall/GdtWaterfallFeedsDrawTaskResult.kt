/*
 * Carries the outcome of the GDT feeds draw task: the loaded NativeUnifiedADData on success, or an
 * error code and message with no ad.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtWaterfallFeedsDrawTaskResult(
    pos: Int,
    private val gdtFeedsDrawAd: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) =
            GdtWaterfallFeedsDrawTaskResult(pos, null, ad, code, msg)

        @JvmStatic
        fun createSuccess(pos: Int, gdtFeedsDrawAd: NativeUnifiedADData?, ad: AdInfo?) =
            GdtWaterfallFeedsDrawTaskResult(pos, gdtFeedsDrawAd, ad)
    }

    /**
     * Success depends only on the ad being present, so createSuccess with a null ad still counts
     * as a failure, with code 0.
     */
    override fun isSuccess() = gdtFeedsDrawAd != null

    /**
     * Built even for error results, with a null ad inside.
     */
    override fun getData() = FeedsAdInfo(position, gdtFeedsDrawAd, adInfo)
}
