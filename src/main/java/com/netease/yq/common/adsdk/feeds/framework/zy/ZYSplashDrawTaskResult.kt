/*
 * Holds the outcome of ZYSplashDrawTask. A success carries the DrawAd and its response, and may
 * also carry a price set after construction. A failure carries only a code and a message. The
 * stored price reaches the AdInfo only through a later setAdInfo call.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.octopus.ad.DrawAd
import com.octopus.ad.IBidding
import com.octopus.ad.NativeAdResponse
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class ZYSplashDrawTaskResult(pos: Int, private val drawAd: DrawAd?,
                             private val response: NativeAdResponse? ,
                             ad: AdInfo?,
                             code: Int = 0,
                             msg: String? = null)
    : ZYAbstractTaskResult(pos, ad, code, msg) {

    /**
     * Null until setPrice is called; setPrice alone does not write it to adInfo.
     */
    private var price: BigDecimal? = null

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // Copies the stored price onto the newly set AdInfo. Nothing is written when no price has
        // been set or the new adInfo is null.
        price?.apply { adInfo?.setPrice(this) }
    }

    override fun isSuccess(): Boolean {
        // Success depends on the DrawAd, not the response, so a result with a DrawAd and a null
        // response still counts as success.
        return drawAd != null
    }

    override fun getData(): Any? {
        // Builds a new SplashAdInfo on every call.
        return SplashAdInfo(position, drawAd, response, adInfo)
    }

    override fun getBidding(): IBidding? {
        return drawAd
    }


    override fun getTypeName(): String {
        return "章鱼开机广告"
    }

    fun setPrice(price: BigDecimal?) {
        // Replaces any earlier value; setAdInfo has to run afterwards for the price to reach the
        // AdInfo.
        this.price = price
    }


    companion object {
        @JvmStatic
        fun createFailure(
            pos: Int,
            ad: AdInfo?,
            code: Int,
            msg: String?
        ): ZYSplashDrawTaskResult {
            return ZYSplashDrawTaskResult(pos, null, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(
            pos: Int,
            zyDrawAd: DrawAd?, zyNativeAdResponse: NativeAdResponse?,
            ad: AdInfo?
        ): ZYSplashDrawTaskResult {
            return ZYSplashDrawTaskResult(pos, zyDrawAd,zyNativeAdResponse, ad, 0, null)
        }
    }

}
