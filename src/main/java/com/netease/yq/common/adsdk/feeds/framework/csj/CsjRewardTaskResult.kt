/*
 * Carries the outcome of a reward ad load: either a reward video ad or a feed ad, plus the ad
 * config and the error fields kept by TaskResult. The factories choose the constructor. ofError
 * and ofRewardVideo use the video constructor, while createWithRewardInfo uses the feed
 * constructor and then fills in lastRewardInfo and nextRewardInfo. getData reads all of these into
 * one RewardAdInfo, so the reward models must be set before it is called.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel

class CsjRewardTaskResult: TaskResult {
    /**
     * This is a var because the feed constructor can only assign it after delegating to the video
     * constructor, which leaves it null.
     */
    private var feedAd: TTFeedAd? = null

    private val rewardVideoAd: TTRewardVideoAd?

    var lastRewardInfo: LFTAdRewardInfoModel? = null
    var nextRewardInfo: LFTAdRewardInfoModel? = null

    constructor(pos: Int,
                ad: TTRewardVideoAd?,
                adInfo: AdInfo?,
                code: Int = 0,
                msg: String? = null): super(pos, adInfo, code, msg) {
        this.rewardVideoAd = ad
    }

    constructor(csjFeedAd: TTFeedAd?,
                pos: Int,
                adInfo: AdInfo?,
                code: Int = 0,
                msg: String? = null): this(pos, null, adInfo, code, msg) {
        this.feedAd = csjFeedAd
    }

    override fun isSuccess(): Boolean {
        // Success means at least one ad object is present. For example, ofError leaves both ads
        // null, so this returns false whatever code it was given.
        return this.rewardVideoAd != null || this.feedAd != null
    }

    override fun getData(): Any? {
        // A new wrapper is built on each call, so changes to lastRewardInfo or nextRewardInfo show
        // up the next time getData runs.
        return RewardAdInfo(rewardVideoAd, feedAd, adInfo).apply {
            this.primaryRewardModel = lastRewardInfo
            this.secondaryRewardModel = nextRewardInfo
        }
    }

    companion object {
        @JvmStatic
        fun ofError(pos: Int, info: AdInfo?, code: Int, msg: String?): CsjRewardTaskResult {
            return CsjRewardTaskResult(pos, null, info, code, msg)
        }

        @JvmStatic
        fun ofRewardVideo(pos: Int, ad: TTRewardVideoAd?, info: AdInfo?): CsjRewardTaskResult {
            return CsjRewardTaskResult(pos, ad, info)
        }

        fun createWithRewardInfo(pos: Int,
                         feedAd: TTFeedAd?,
                         info: AdInfo?,
                         lastRewardInfo: LFTAdRewardInfoModel?,
                         nextRewardInfo: LFTAdRewardInfoModel?): CsjRewardTaskResult {
            return CsjRewardTaskResult(feedAd, pos, info).apply {
                this.lastRewardInfo = lastRewardInfo
                this.nextRewardInfo = nextRewardInfo
            }
        }
    }
}
