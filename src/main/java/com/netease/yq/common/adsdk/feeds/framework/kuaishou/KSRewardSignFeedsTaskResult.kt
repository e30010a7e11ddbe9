/*
 * Holds the outcome of a Kuaishou native feed load: the ad, the AdInfo, the listener list and an
 * optional price. Success depends only on whether an ad is present. The price reaches the AdInfo
 * only through setAdInfo, so setEcpm must be called before setAdInfo for the price to be applied.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal

class KSRewardSignFeedsTaskResult(pos: Int,
                                  nativeAd: KsNativeAd?, ad: AdInfo?,
                                  nativeAdListeners: List<KsLoadManager.NativeAdListener>?,
                                  code: Int = 0, msg: String? = null)
    : TaskResult(pos, ad, code, msg) {

    private val nativeAd:KsNativeAd?
    private val nativeAdListeners:List<KsLoadManager.NativeAdListener>?
    private var ecpm:BigDecimal? = null

    init {
        this.nativeAd = nativeAd
        this.nativeAdListeners = nativeAdListeners
    }

    /**
     * After the new AdInfo is stored, a price set earlier is copied onto it; with no price yet,
     * the AdInfo is left unpriced.
     */
    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        ecpm?.apply {
            getAdInfo()?.setPrice(this)
        }
    }

    /**
     * True only when an ad is present, so results from createError always report failure.
     */
    override fun isSuccess(): Boolean {
        nativeAd?.let {
            return true
        } ?: run {
            return false
        }
    }

    /**
     * Wraps the position, the ad, the AdInfo and the listeners into a new RewardFeedsAdInfo on
     * each call.
     */
    override fun getData(): Any? {
        return RewardFeedsAdInfo(getPosition(), nativeAd, getAdInfo(), nativeAdListeners)
    }

    fun setEcpm(ecpm:BigDecimal?) {
        this.ecpm = ecpm
    }

    companion object {

        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): KSRewardSignFeedsTaskResult {
            // Carries no ad and no listeners, only the error code and message.
            return KSRewardSignFeedsTaskResult(pos, null, ad, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, nativeAd: KsNativeAd?, ad: AdInfo?,
                          nativeAdListeners: List<KsLoadManager.NativeAdListener>?): KSRewardSignFeedsTaskResult {
            return KSRewardSignFeedsTaskResult(pos, nativeAd, ad, nativeAdListeners)
        }
    }

}
