/*
 * Carries the outcome of a GDT splash ad request back to the task framework. isSuccess is true
 * exactly when a SplashAD is held, and getData packages the SplashAD, the listener list and the ad
 * info into a SplashAdInfo. GdtSplashTask builds it through createError or createWithAd.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener

class GdtSplashTaskResult(
    pos: Int,
    private val splashAd: SplashAD?, ad: AdInfo?,
    private val listeners: List<SplashADListener>? = null,
    code: Int = 0, msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return splashAd != null
    }

    override fun getData(): Any? {
        return SplashAdInfo(
            position,
            splashAd, listeners, adInfo
        )
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtSplashTaskResult {
            // Error results hold neither an ad nor listeners.
            return GdtSplashTaskResult(pos, null, ad, null, code, msg)
        }

        @JvmStatic
        fun createWithAd(
            pos: Int,
            gdtAd: SplashAD?,
            ad: AdInfo?,
            gdtListeners: List<SplashADListener>?
        ): GdtSplashTaskResult {
            return GdtSplashTaskResult(pos, gdtAd, ad, gdtListeners, 0, null)
        }
    }
}
