/*
 * Carries one load outcome for a task position. ofSuccess holds the native ad, while ofError holds
 * a code and message with no ad. isSuccess depends only on whether adData is present, not on code.
 * getData packs the position, ad and AdInfo into a RewardFeedsAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtWaterfallRewardSignInFeedsTaskResult(
    pos: Int,
    private val adData: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun ofError(
            pos: Int,
            ad: AdInfo?,
            code: Int,
            msg: String?
        ): GdtWaterfallRewardSignInFeedsTaskResult {
            return GdtWaterfallRewardSignInFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun ofSuccess(
            pos: Int,
            gdtFeedsDrawAd: NativeUnifiedADData?,
            ad: AdInfo?
        ): GdtWaterfallRewardSignInFeedsTaskResult {
            // code and msg keep their defaults of 0 and null, and a null ad passed here still
            // makes isSuccess false.
            return GdtWaterfallRewardSignInFeedsTaskResult(pos, gdtFeedsDrawAd, ad)
        }
    }

    override fun isSuccess(): Boolean = adData != null

    /**
     * Built even when adData is null, so an error result still yields a RewardFeedsAdInfo with no
     * ad.
     */
    override fun getData() = RewardFeedsAdInfo(pos, adData, adInfo)
}
