/*
 * Holds the outcome of a Kuaishou draw-feed splash load for the task framework. Success means a
 * draw ad object is present. getData packs the position, ad and ad info into a SplashAdInfo, and a
 * stored price is pushed into the ad info on each setAdInfo call.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsDrawAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal

class KSSplashDrawFeedsTaskResult(
    pos: Int,
    private val drawAd: KsDrawAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {
    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): KSSplashDrawFeedsTaskResult {
            // Passes a null ad, so every error result reports isSuccess false.
            return KSSplashDrawFeedsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, drawAd: KsDrawAd?, ad: AdInfo?): KSSplashDrawFeedsTaskResult {
            return KSSplashDrawFeedsTaskResult(pos, drawAd, ad)
        }
    }

    private var price: BigDecimal? = null

    override fun isSuccess(): Boolean {
        return drawAd != null
    }

    override fun getData(): Any {
        return SplashAdInfo(position, drawAd, adInfo)
    }

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // A price set through setPrice is applied only here, after the parent has taken the new ad
        // info; a null price changes nothing, so setPrice must come first.
        price?.let {
            adInfo?.setPrice(it)
        }
    }

    fun setPrice(price: BigDecimal?) {
        this.price = price
    }
}
