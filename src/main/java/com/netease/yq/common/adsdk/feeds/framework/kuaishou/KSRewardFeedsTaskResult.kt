/*
 * Carries the outcome of one Kuaishou native reward-feeds load; success means only that a
 * KsNativeAd is present. A price stored through setPrice is copied onto the AdInfo whenever
 * setAdInfo is called afterwards.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.util.Log
import com.kwad.sdk.api.KsNativeAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal

class KSRewardFeedsTaskResult(pos: Int, private val nativeAd: KsNativeAd?, ad: AdInfo?, code: Int = 0, msg: String? = null) : TaskResult(pos, ad, code, msg) {

    private var price: BigDecimal? = null

    /**
     * The price is copied only at this point, so a setPrice after setAdInfo leaves the current
     * AdInfo unchanged until the next setAdInfo.
     */
    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        if (null != price) {
            adInfo?.setPrice(price!!)
        }
    }

    /**
     * Unlike the interstitial result, no extra is applied to the wrapper.
     */
    override fun getData(): Any {
        Log.d("tag", "###快手 wrap = $nativeAd")
        return RewardAdInfo(nativeAd, this.adInfo);
    }

    override fun isSuccess(): Boolean {
        return null != nativeAd;
    }

    fun setPrice(price: BigDecimal?) {
        this.price = price
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) =
                KSRewardFeedsTaskResult(pos, null, ad, code, msg)

        @JvmStatic
        fun createSuccess(pos: Int, ksShowTarget: KsNativeAd?, ad: AdInfo?) =
                KSRewardFeedsTaskResult(pos, ksShowTarget, ad)
    }
}
