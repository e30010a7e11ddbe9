/*
 * Carries the outcome of a Kuaishou splash load. Success means only that the ad is non-null, and
 * getData wraps position, ad, AdInfo and listeners into a SplashAdInfo. ofError leaves the ad and
 * listeners null, while ofSuccess fixes code 0 and no message. A price given to setEcpm is copied
 * onto the AdInfo whenever setAdInfo is called after it.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsSplashScreenAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class KSSplashTaskResult(pos: Int,
                         private val splashAd: KsSplashScreenAd?,
                         adInfo: AdInfo?,
                         private val listeners: List<KsLoadManager.SplashScreenAdListener>?,
                         code: Int = 0, msg: String? = null)
    : TaskResult(pos, adInfo, code, msg) {

    override fun setAdInfo(adInfo: AdInfo?) {
        super.setAdInfo(adInfo)
        // Takes effect only for setAdInfo calls made after setEcpm. With no price set, the AdInfo
        // is left exactly as passed.
        ecpm?.let {
            getAdInfo()?.setEcpm(it)
        }
    }

    override fun isSuccess(): Boolean {
        return splashAd!=null
    }

    override fun getData(): Any {
        return SplashAdInfo(getPosition(), splashAd, getAdInfo(), listeners)
    }

    companion object {
        @JvmStatic
        fun ofError(pos: Int, adInfo: AdInfo?, code: Int, msg: String?): KSSplashTaskResult {
            return KSSplashTaskResult(pos, null, adInfo, null, code, msg)
        }

        @JvmStatic
        fun ofSuccess(pos: Int,
                      ksSplashScreenAd: KsSplashScreenAd?,
                      adInfo: AdInfo?,
                      ksAdListeners: List<KsLoadManager.SplashScreenAdListener>?) : KSSplashTaskResult {
            return KSSplashTaskResult(pos, ksSplashScreenAd, adInfo, ksAdListeners, 0, null)
        }
    }

    private var ecpm: BigDecimal?=null

    //快手的开屏价格走分单位，换算为元后通过单独方法设置
    fun setEcpm(ecpm: BigDecimal?) {
        this.ecpm = ecpm
    }
}
