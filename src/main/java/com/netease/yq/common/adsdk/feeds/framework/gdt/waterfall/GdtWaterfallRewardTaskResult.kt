/*
 * Wraps the outcome of one GDT waterfall reward request, holding either a rewarded video object or
 * a native feed ad, plus optional previous and next reward models. Factories build a video
 * success, a failure that carries a code and message, or a feed result that already has its reward
 * models set. isSuccess counts the result as successful when either ad object is present, whatever
 * the code. getData packs both ads, the ad config and the two reward models into a RewardAdInfo,
 * so reward models set after getData are not in the object already returned.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import kotlin.jvm.JvmStatic

class GdtWaterfallRewardTaskResult(
    pos: Int,
    private val rewardAd: RewardVideoAD?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    // 此属性用来适配激励视频上次激励信息
    private var lastRewardInfo: LFTAdRewardInfoModel? = null

    // 此属性用来适配激励视频下次激励信息
    private var nextRewardInfo: LFTAdRewardInfoModel? = null

    // 此属性用来适配激励视频信息流
    private var feedAd: NativeUnifiedADData? = null

    /**
     * Passes null as the rewarded video, so a result built this way can hold only a feed ad.
     */
    constructor(
        gdtFeedAd: NativeUnifiedADData?,
        pos: Int,
        ad: AdInfo?,
        code: Int = 0,
        msg: String? = null
    ) : this(pos, null, ad, code, msg) {
        this.feedAd = gdtFeedAd
    }

    companion object {
        /**
         * 激励视频请求成功，统一构造
         */
        @JvmStatic
        fun createForVideo(pos: Int, gdtAd: RewardVideoAD?, ad: AdInfo?): GdtWaterfallRewardTaskResult {
            return GdtWaterfallRewardTaskResult(pos, gdtAd, ad)
        }

        /**
         * 请求失败，统一构造
         */
        @JvmStatic
        fun createFailed(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallRewardTaskResult {
            return GdtWaterfallRewardTaskResult(pos, null, ad, code, msg)
        }

        /**
         * 需要传入上下弹信息，使用RewardAdInfo
         */
        fun create(
            pos: Int,
            gdtFeedAd: NativeUnifiedADData?,
            ad: AdInfo?,
            lastRewardInfo: LFTAdRewardInfoModel?,
            nextRewardInfo: LFTAdRewardInfoModel?
        ): GdtWaterfallRewardTaskResult {
            // Goes through the feed constructor, so code stays 0 and msg stays null; the reward
            // models are set afterwards inside apply, and either may be null.
            return GdtWaterfallRewardTaskResult(gdtFeedAd, pos, ad).apply {
                this.setLastRewardInfo(lastRewardInfo)
                this.setNextRewardInfo(nextRewardInfo)
            }
        }
    }

    override fun getData(): Any {
        // Builds a new RewardAdInfo on each call, mapping lastRewardInfo to the primary model and
        // nextRewardInfo to the secondary one.
        return RewardAdInfo(rewardAd, feedAd, adInfo).apply {
            this.primaryRewardModel = lastRewardInfo
            this.secondaryRewardModel = nextRewardInfo
        }
    }

    override fun isSuccess(): Boolean {
        // Results from createFailed have both ads null, so they report false whatever code they
        // carry; a feed result with a null feed ad also reports false.
        return rewardAd != null || feedAd != null
    }

    fun setLastRewardInfo(lastRewardInfo: LFTAdRewardInfoModel?) {
        this.lastRewardInfo = lastRewardInfo
    }

    fun setNextRewardInfo(nextRewardInfo: LFTAdRewardInfoModel?) {
        this.nextRewardInfo = nextRewardInfo
    }

}
