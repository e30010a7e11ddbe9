/*
 * Holds the outcome of a draw feed load. Success depends only on whether a draw ad is held, not on
 * the code, and getData wraps position, ad and AdInfo in a RewardFeedsAdInfo even when the load
 * failed.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjRewardSignInDrawFeedsTaskResult(
    pos: Int,
    private val drawAd: TTDrawFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return drawAd != null
    }

    override fun getData(): Any {
        return RewardFeedsAdInfo(position, drawAd, adInfo)
    }

    companion object {
        @JvmStatic
        fun createFailure(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjRewardSignInDrawFeedsTaskResult {
            return CsjRewardSignInDrawFeedsTaskResult(pos, null, ad, code, msg)
        }

        /**
         * createSuccess with a null ad still gives a result whose isSuccess is false.
         */
        @JvmStatic
        fun createSuccess(
            pos: Int,
            csjFeedsDrawAd: TTDrawFeedAd?,
            ad: AdInfo?
        ): CsjRewardSignInDrawFeedsTaskResult {
            return CsjRewardSignInDrawFeedsTaskResult(pos, csjFeedsDrawAd, ad)
        }
    }

}
