/*
 * Wraps the outcome of a Kuaishou reward video load as a TaskResult. Success depends only on
 * whether a reward ad object is present. getData pairs that ad with the ad info, and a price set
 * earlier is copied into the ad info whenever setAdInfo runs.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsRewardVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal

class KSRewardTaskResult(
    pos: Int,
    private val rewardVideoAd: KsRewardVideoAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {
    companion object {
        /**
         * Error results carry a null ad object, so isSuccess is false for every one of them.
         */
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): KSRewardTaskResult {
            return KSRewardTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, rewardVideoAd: KsRewardVideoAd?, ad: AdInfo?): KSRewardTaskResult {
            return KSRewardTaskResult(pos, rewardVideoAd, ad)
        }
    }

    private var price: BigDecimal? = null

    override fun isSuccess(): Boolean {
        return rewardVideoAd != null
    }

    override fun getData(): Any {
        return RewardAdInfo(rewardVideoAd, adInfo)
    }

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // setPrice alone does not touch the ad info; the stored price reaches it only on a later
        // setAdInfo call, and a null price leaves the ad info unchanged.
        price?.let {
            adInfo?.setPrice(it)
        }
    }

    fun setPrice(price: BigDecimal?) {
        this.price = price
    }
}
