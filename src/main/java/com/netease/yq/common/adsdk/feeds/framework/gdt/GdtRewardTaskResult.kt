/*
 * Carries the outcome of one GDT reward ad load and turns it into a RewardAdInfo for callers. A
 * result holds either a reward video ad or a native feed ad, plus two optional reward info models.
 * The primary constructor fills the video slot. The secondary constructor fills the feed slot, and
 * createWithRewardInfo then sets both reward models through the setters.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD

class GdtRewardTaskResult(pos: Int, private val rewardVideoAd: RewardVideoAD?, ad: AdInfo?, code: Int = 0, msg: String? = null) : TaskResult(pos, ad, code, msg) {

    private var feedsAd: NativeUnifiedADData? = null

    private var lastRewardInfo: LFTAdRewardInfoModel? = null

    private var nextRewardInfo: LFTAdRewardInfoModel? = null

    companion object {
        @JvmStatic
        fun createFailure(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtRewardTaskResult {
            return GdtRewardTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createForRewardVideo(pos: Int, gdtAd: RewardVideoAD?, ad: AdInfo?): GdtRewardTaskResult {
            return GdtRewardTaskResult(pos, gdtAd, ad)
        }

        fun createWithRewardInfo(pos: Int, gdtFeedAd: NativeUnifiedADData?, ad: AdInfo?, lastRewardInfo: LFTAdRewardInfoModel?, nextRewardInfo: LFTAdRewardInfoModel?): GdtRewardTaskResult {
            val result = GdtRewardTaskResult(gdtFeedAd, pos, ad)
            result.setLastRewardInfo(lastRewardInfo)
            result.setNextRewardInfo(nextRewardInfo)
            return result
        }
    }

    /**
     * Delegates with a null reward video, so a result built here can only succeed through the feed
     * ad.
     */
    constructor(gdtFeedAd: NativeUnifiedADData?, pos: Int, ad: AdInfo?, code: Int = 0, msg: String? = null) : this(pos, null, ad, code, msg) {
        this.feedsAd = gdtFeedAd
    }

    fun setLastRewardInfo(lastRewardInfo: LFTAdRewardInfoModel?) {
        this.lastRewardInfo = lastRewardInfo
    }

    fun setNextRewardInfo(nextRewardInfo: LFTAdRewardInfoModel?) {
        this.nextRewardInfo = nextRewardInfo
    }

    /**
     * Success means at least one ad object is present; results from createFailure have neither and
     * report false.
     */
    override fun isSuccess(): Boolean {
        return rewardVideoAd != null || feedsAd != null
    }

    /**
     * Builds a new RewardAdInfo on each call, mapping lastRewardInfo to the primary model and
     * nextRewardInfo to the secondary one; it is built even for a failed result, with both ads
     * null.
     */
    override fun getData(): Any? {
        return RewardAdInfo(rewardVideoAd, feedsAd, adInfo).apply {
            primaryRewardModel = lastRewardInfo
            secondaryRewardModel = nextRewardInfo
        }
    }
}
