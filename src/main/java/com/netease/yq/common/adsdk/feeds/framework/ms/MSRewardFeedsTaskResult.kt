/*
 * Holds the outcome of one Meishu feed ad request. A result counts as successful only when it
 * carries RecyclerAdData, which serves both as the bidding object and, together with the AdInfo
 * and extra, as the RewardAdInfo returned by getData.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.meishu.sdk.core.s2s.ISBidding
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import org.json.JSONObject

class MSRewardFeedsTaskResult(
    position: Int,
    private val adData: RecyclerAdData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null,
    private val extra: JSONObject? = null
) : MSAbstractTaskResult(position, ad, code, msg) {

    /**
     * Failures carry no ad data and successes carry no code or message, so the two factories
     * always give results that isSuccess tells apart.
     */
    companion object {
        @JvmStatic
        fun createFailure(position: Int, ad: AdInfo?, code: Int, msg: String?): MSRewardFeedsTaskResult {
            return MSRewardFeedsTaskResult(position, null, ad, code = code, msg = msg)
        }

        @JvmStatic
        fun createSuccess(position: Int, msAd: RecyclerAdData?, ad: AdInfo?, extra: JSONObject?): MSRewardFeedsTaskResult {
            return MSRewardFeedsTaskResult(position, msAd, ad, extra = extra)
        }
    }

    /**
     * The error code is not checked; a null adData alone means failure.
     */
    override fun isSuccess(): Boolean {
        return adData != null
    }

    /**
     * A new RewardAdInfo is built on every call, with extra applied to it.
     */
    override fun getData(): Any {
        return RewardAdInfo(adData, adInfo).apply {
            applyExtra(extra)
        }
    }

    /**
     * Is null for failures, so those results take no part in bidding.
     */
    override fun getBidding(): ISBidding? {
        return adData
    }

    override fun getAdName(): String {
        return "美数激励广告-信息流"
    }
}
