/*
 * Wraps the outcome of a GDT reward sign-in feeds load as a TaskResult. errorResult stores no ad
 * data together with the given code and message, while successResult stores the ad with code 0.
 * Success is judged only by whether ad data is present, not by the code. getData packs the
 * position, ad data and ad info into a RewardFeedsAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.nativ.NativeUnifiedADData
import kotlin.jvm.JvmStatic

class GdtRewardSignInFeedsTaskResult(pos: Int, private val gdtFeedsDrawAd: NativeUnifiedADData?, ad: AdInfo?, code: Int = 0, msg: String? = null) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun errorResult(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtRewardSignInFeedsTaskResult {
            return GdtRewardSignInFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun successResult(pos: Int, gdtFeedsDrawAd: NativeUnifiedADData?, ad: AdInfo?): GdtRewardSignInFeedsTaskResult {
            return GdtRewardSignInFeedsTaskResult(pos, gdtFeedsDrawAd, ad)
        }
    }

    override fun isSuccess(): Boolean = gdtFeedsDrawAd != null

    /**
     * Builds a new RewardFeedsAdInfo on each call; for error results its ad data is null.
     */
    override fun getData(): RewardFeedsAdInfo {
        return RewardFeedsAdInfo(position, gdtFeedsDrawAd, adInfo)
    }


}
