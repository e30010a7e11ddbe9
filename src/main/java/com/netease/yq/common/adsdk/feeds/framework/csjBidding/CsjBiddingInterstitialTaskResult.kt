/*
 * Wraps a full-screen video ad together with its ad info as a TaskResult whose success depends
 * only on whether the ad is present, not on the code.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjBiddingInterstitialTaskResult(
    pos: Int,
    ad: TTFullScreenVideoAd?,
    adInfo: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos,  adInfo, code, msg) {

    private val ad: TTFullScreenVideoAd?

    init {
        this.ad = ad
    }

    /**
     * A success result built with a null ad reports false here despite its default code of 0.
     */
    override fun isSuccess(): Boolean = ad != null

    /**
     * Wraps even when the ad is null, so error results also yield a RewardAdInfo holding a null
     * ad.
     */
    override fun getData(): Any? = RewardAdInfo(ad, this.adInfo)

    companion object {
        @JvmStatic
        fun error(pos: Int, adInfo: AdInfo?, code: Int, msg: String?): CsjBiddingInterstitialTaskResult {
            return CsjBiddingInterstitialTaskResult(pos, null, adInfo, code, msg)
        }

        @JvmStatic
        fun success(pos: Int, ad: TTFullScreenVideoAd?, adInfo: AdInfo?): CsjBiddingInterstitialTaskResult {
            return CsjBiddingInterstitialTaskResult(pos, ad, adInfo)
        }
    }
}
