/*
 * Holds the outcome of a reward-feed native load: the SDK response and the NativeAd loader on
 * success, only a code and message on failure. isSuccess depends only on the response, and getData
 * wraps the response and AdInfo in a RewardAdInfo with the extra JSON and the loader attached.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.octopus.ad.IBidding
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse
import org.json.JSONObject

class ZYRewardFeedsTaskResult constructor(
    pos: Int,
    ad: AdInfo?,
    private val zyAd: NativeAdResponse? = null,
    private val adLoader: NativeAd? = null,
    code: Int = 0,
    msg: String? = null,
    private val extra: JSONObject? = null
) : ZYAbstractTaskResult(pos, ad, code, msg) {

    override fun getData(): Any {
        return RewardAdInfo(
            zyAd,
            getAd()
        ).apply {
            applyExtra(extra)
            octopusNativeAd = adLoader
        }
    }

    override fun isSuccess(): Boolean {
        return zyAd != null
    }

    /**
     * The loader serves as the bidding handle, so error results return null here.
     */
    override fun getBidding(): IBidding? {
        return adLoader
    }

    override fun getTypeName(): String {
        return "章鱼激励广告-信息流"
    }

    companion object {
        @JvmStatic
        fun createSuccess(
            pos: Int,
            zyAd: NativeAdResponse?,
            adLoader: NativeAd?,
            ad: AdInfo?,
            extra: JSONObject?
        ): ZYRewardFeedsTaskResult {
            // On success the code keeps its default of 0.
            return ZYRewardFeedsTaskResult(pos, ad, zyAd, adLoader, extra = extra, msg = null)
        }

        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): ZYRewardFeedsTaskResult {
            return ZYRewardFeedsTaskResult(pos, ad, null, null, code = code, msg =  msg)
        }
    }
}
