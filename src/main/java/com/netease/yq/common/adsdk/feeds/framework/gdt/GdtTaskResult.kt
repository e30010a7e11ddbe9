/*
 * Wraps the outcome of a GdtTask: on success, the loaded native ad; on failure, an error code and
 * message. Both carry the feed position and the AdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtTaskResult(
    pos: Int,
    private val gdtAd: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    /**
     * Success depends only on whether an ad is present, not on code; createSuccess leaves code 0
     * and msg null.
     */
    override fun isSuccess(): Boolean = gdtAd != null

    /**
     * Packs position, native ad and AdInfo into a FeedsAdInfo; on a failed result the ad is null.
     */
    override fun getData(): FeedsAdInfo = FeedsAdInfo(getPos(), gdtAd, getAd())

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtTaskResult {
            return GdtTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, gdtAd: NativeUnifiedADData?, ad: AdInfo?): GdtTaskResult {
            return GdtTaskResult(pos, gdtAd, ad)
        }
    }
}
