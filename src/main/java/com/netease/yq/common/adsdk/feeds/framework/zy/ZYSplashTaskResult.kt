/*
 * Wraps the outcome of a splash load. A success holds the SplashAd and the listener list, while a
 * failure holds only an error code and message. A price set after a successful load is copied onto
 * the ad info as its bid price.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.octopus.ad.IBidding
import com.octopus.ad.SplashAd
import com.octopus.ad.SplashAdListener

import java.math.BigDecimal

class ZYSplashTaskResult(pos: Int,
                         zyAd: SplashAd?,
                         ad: AdInfo?,
                         zyAdListeners: List<SplashAdListener>?,
                         code: Int = 0,
                         msg: String? = null) : ZYAbstractTaskResult(pos, ad, code, msg) {

    private val splashAd: SplashAd? = zyAd
    private val listeners: List<SplashAdListener>? = zyAdListeners

    private var price: BigDecimal? = null

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // setPrice does not push the price itself; it reaches the ad info only on a later
        // setAdInfo. With no price set, the new ad info is left unchanged.
        if (price == null) return
        getAdInfo()?.setBidPrice(price)
    }

    /**
     * Success means a SplashAd is held, and the failure factory always passes null for it.
     */
    override fun isSuccess(): Boolean = splashAd != null
    /**
     * Builds a new SplashAdInfo on each call from the current position, the ad, the listeners and
     * the ad info.
     */
    override fun getData(): Any? = SplashAdInfo(getPos(), splashAd, listeners, getAdInfo())
    override fun getBidding(): IBidding? = splashAd
    override fun getTypeName(): String = "章鱼开机广告"

    fun setPrice(price: BigDecimal?){
        this.price = price
    }

    companion object{
        @JvmStatic
        fun success(pos: Int, zyAd: SplashAd?, ad: AdInfo?, zyAdListeners: List<SplashAdListener>?): ZYSplashTaskResult {
            return ZYSplashTaskResult(pos, zyAd, ad, zyAdListeners)
        }

        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): ZYSplashTaskResult {
            return ZYSplashTaskResult(pos, null, ad, null, code, msg)
        }
    }

}
