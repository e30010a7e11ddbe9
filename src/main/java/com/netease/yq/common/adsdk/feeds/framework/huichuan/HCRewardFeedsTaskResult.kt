/*
 * Carries the outcome of one HCRewardFeedsTask: the position, the loaded NativeAd if there is one,
 * the AdInfo, a failure code and message, and an optional extra JSON. Only success() supplies
 * extra, through a named argument because it follows code and msg; failures leave it null.
 * isSuccess depends on the ad object alone. getData wraps the ad and AdInfo in a RewardAdInfo and
 * hands it extra.
 */
package com.netease.yq.common.adsdk.feeds.framework.huichuan

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.noah.api.NativeAd
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class HCRewardFeedsTaskResult(pos: Int, private val hcNativeAd: NativeAd?, ad: AdInfo?, code: Int = 0,
                              msg: String? = null, private val extra:JSONObject?=null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): HCRewardFeedsTaskResult {
            return HCRewardFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun success(pos: Int, hcNativeAd: NativeAd?, ad: AdInfo?,extra:JSONObject?): HCRewardFeedsTaskResult {
            return HCRewardFeedsTaskResult(pos, hcNativeAd, ad,extra = extra)
        }
    }
    override fun isSuccess(): Boolean {
        return hcNativeAd != null
    }

    override fun getData(): Any? {
        // A new RewardAdInfo is built on each call; unlike the feed result, it is not given the
        // position.
        return RewardAdInfo(hcNativeAd, getAdInfo()).apply {
            applyExtra(extra)
        }
    }
}
