/*
 * Wraps the outcome of ZYRewardSignInFeedsTask. Failures keep only a code and a message, while
 * successes keep the SDK response and the NativeAd that loaded it. Callers read success from the
 * response, the payload from getData and the bidding handle from getBidding.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.octopus.ad.IBidding
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse
import kotlin.jvm.JvmStatic

class ZYRewardSignInFeedsTaskResult(pos: Int, ad: AdInfo?,
                                    private val response: NativeAdResponse? = null,
                                    private val nativeAd: NativeAd? = null,
                                    code: Int = 0,
                                    msg: String? = null)
    : ZYAbstractTaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        // Only the response decides success, and createFailure always passes null here.
        return response != null
    }

    override fun getData(): Any? {
        // Builds a new RewardFeedsAdInfo on every call, with the loader attached through
        // setAdLoader.
        return RewardFeedsAdInfo(position, response, adInfo).apply {
            setAdLoader(nativeAd)
        }
    }

    override fun getBidding(): IBidding? {
        // Null for failure results, since createFailure passes no NativeAd.
        return nativeAd
    }


    override fun getTypeName(): String {
        return "章鱼激励签到广告-信息流"
    }

    companion object {
        @JvmStatic
        fun createFailure(pos: Int, ad: AdInfo?, code: Int, msg: String?): ZYRewardSignInFeedsTaskResult {
                return ZYRewardSignInFeedsTaskResult(pos, ad, null, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, zyAd: NativeAdResponse?, adLoader: NativeAd?, ad: AdInfo?): ZYRewardSignInFeedsTaskResult {
            return ZYRewardSignInFeedsTaskResult(pos, ad, zyAd, adLoader, 0, null)
        }
    }
}
