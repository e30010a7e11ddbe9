/*
 * Carries the outcome of one rewarded-video load, where success means only that a RewardedVideoAd
 * is present. The factories build the two shapes: an error with a code and message but no ad, or a
 * success with the ad and a JSON extra.
 */
package com.netease.yq.common.adsdk.feeds.framework.huichuan

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.noah.api.RewardedVideoAd
import org.json.JSONObject

/**
 * 激励视频的返回类
 */
class HCRewardTaskResult(pos: Int, private val rewardedVideoAd: RewardedVideoAd?, ad: AdInfo?, code: Int = 0, msg: String? = null, private val extra: JSONObject? = null)
    : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return rewardedVideoAd != null;
    }

    /**
     * Each call builds a new RewardAdInfo and applies extra to it.
     */
    override fun getData(): Any {
        var ad = RewardAdInfo(this.rewardedVideoAd, adInfo);
        ad.applyExtra(extra)
        return ad;
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) =
                HCRewardTaskResult(pos, null, ad, code, msg)

        @JvmStatic
        fun createSuccess(pos: Int, rewardedVideoAd: RewardedVideoAd?, ad: AdInfo?, extra: JSONObject?) =
                HCRewardTaskResult(pos, rewardedVideoAd, ad,extra = extra)
    }
}
