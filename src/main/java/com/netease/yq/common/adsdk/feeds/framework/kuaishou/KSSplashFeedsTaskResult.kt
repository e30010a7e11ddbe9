/*
 * Holds the outcome of a Kuaishou native splash load for the task framework. Success depends only
 * on a native ad being present. getData bundles the position, ad, ad info and listener list into a
 * SplashAdInfo. A price stored through setPrice is copied into the ad info whenever setAdInfo
 * runs.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal

class KSSplashFeedsTaskResult(
    pos: Int,
    private val nativeAd: KsNativeAd?,
    ad: AdInfo?,
    private val listeners: List<KsLoadManager.NativeAdListener>?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {
    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): KSSplashFeedsTaskResult {
            // Error results carry neither an ad nor listeners, so isSuccess is false and getData
            // passes null for both.
            return KSSplashFeedsTaskResult(pos, null, ad, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, nativeAd: KsNativeAd?, ad: AdInfo?, listeners: List<KsLoadManager.NativeAdListener>?): KSSplashFeedsTaskResult {
            return KSSplashFeedsTaskResult(pos, nativeAd, ad, listeners)
        }
    }

    private var price: BigDecimal? = null

    override fun isSuccess(): Boolean {
        return nativeAd != null
    }

    override fun getData(): Any {
        return SplashAdInfo(position, nativeAd, adInfo, listeners)
    }

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // Order matters here: setPrice must be called before setAdInfo for the price to reach the
        // ad info, and a null price leaves it untouched.
        price?.let {
            adInfo?.setPrice(it)
        }
    }

    fun setPrice(price: BigDecimal?) {
        this.price = price
    }
}
