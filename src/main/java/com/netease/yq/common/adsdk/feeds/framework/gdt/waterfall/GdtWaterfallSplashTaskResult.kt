/*
 * Carries the result of one GDT SplashAD request at a waterfall position as a TaskResult. ofError
 * keeps only the code and message, and ofAd also keeps the SplashAD and the task's listener list.
 * getData passes all of these, with the position and AdInfo, into a SplashAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import kotlin.jvm.JvmStatic

class GdtWaterfallSplashTaskResult(
    pos: Int,
    private val splashAd: SplashAD?,
    ad: AdInfo?,
    private val listeners: List<SplashADListener>? = null,
    code: Int = 0,
    msg: String? = null,
) : TaskResult(pos, ad, code, msg) {
    /**
     * Success depends only on splashAd, whatever the code.
     */
    override fun isSuccess(): Boolean = splashAd != null

    override fun getData(): Any = SplashAdInfo(position, splashAd, listeners, adInfo)

    companion object {
        @JvmStatic
        fun ofError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallSplashTaskResult {
            return GdtWaterfallSplashTaskResult(
                pos,
                null,
                ad,
                null,
                code,
                msg,
            )
        }

        @JvmStatic
        fun ofAd(
            pos: Int,
            gdtAd: SplashAD?,
            ad: AdInfo?,
            gdtListeners: List<SplashADListener>?,
        ): GdtWaterfallSplashTaskResult {
            return GdtWaterfallSplashTaskResult(pos, gdtAd, ad, gdtListeners)
        }
    }
}
