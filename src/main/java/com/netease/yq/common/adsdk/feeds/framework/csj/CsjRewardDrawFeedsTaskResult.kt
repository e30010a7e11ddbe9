/*
 * Holds the outcome of a CSJ reward draw-feed task, either a loaded ad with optional reward infos
 * or an error code and message. Success depends only on whether an ad is present, and getData
 * packs the ad, ad info and both reward infos into a RewardAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel

class CsjRewardDrawFeedsTaskResult : TaskResult {
    private val drawFeedAd: TTDrawFeedAd?
    var lastRewardInfo: LFTAdRewardInfoModel? = null
    var nextRewardInfo: LFTAdRewardInfoModel? = null

    /**
     * code and msg default to 0 and null, which createSuccess relies on.
     */
    constructor(pos: Int, csjDrawFeedAd: TTDrawFeedAd?, ad: AdInfo?, code: Int = 0, msg: String? = null): super(pos, ad, code, msg) {
        this.drawFeedAd = csjDrawFeedAd
    }

    companion object {
        fun createSuccess(pos: Int, csjDrawFeedAd: TTDrawFeedAd?, ad: AdInfo?, lastRewardInfo: LFTAdRewardInfoModel?, nextRewardInfo: LFTAdRewardInfoModel?): CsjRewardDrawFeedsTaskResult {
            var result = CsjRewardDrawFeedsTaskResult(pos, csjDrawFeedAd, ad)
            result.lastRewardInfo = lastRewardInfo
            result.nextRewardInfo = nextRewardInfo
            return result
        }
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) : CsjRewardDrawFeedsTaskResult {
            return CsjRewardDrawFeedsTaskResult(pos, null, ad, code, msg)
        }
    }

    /**
     * createError always passes a null ad, so its results never succeed, and createSuccess given a
     * null ad also reports failure.
     */
    override fun isSuccess(): Boolean = drawFeedAd != null

    override fun getData(): Any {
        val rewardAdInfo = RewardAdInfo(drawFeedAd, adInfo)
        // lastRewardInfo becomes the primary reward model and nextRewardInfo the secondary.
        rewardAdInfo.primaryRewardModel = lastRewardInfo
        rewardAdInfo.secondaryRewardModel = nextRewardInfo
        return rewardAdInfo
    }

}
