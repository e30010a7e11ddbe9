/*
 * Carries the outcome of a Beizi splash task for the task framework: a success holds the loaded
 * SplashAd and its listener list, a failure holds an error code and message. Success depends only
 * on whether bzAd is non-null.
 */
package com.netease.yq.common.adsdk.feeds.framework.beizi

import com.beizi.fusion.AdListener
import com.beizi.fusion.SplashAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class BZSplashTaskResult(pos: Int, private val bzAd: SplashAd?, ad: AdInfo?,
                         private val bzAdListeners: List<AdListener>?, code: Int = 0,
                         msg: String? = null) : TaskResult(pos, ad, code, msg) {
    override fun isSuccess(): Boolean {
        return bzAd != null
    }

    /**
     * Packs position, ad, listeners and ad info into a SplashAdInfo; on an error result the ad and
     * listeners are null.
     */
    override fun getData(): Any {
        return SplashAdInfo(position, bzAd, bzAdListeners, adInfo)
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): BZSplashTaskResult {
            return BZSplashTaskResult(pos, null, ad, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, bzAd: SplashAd?, ad: AdInfo?,
                          bzAdListeners: List<AdListener>?): BZSplashTaskResult {
            return BZSplashTaskResult(pos, bzAd, ad, bzAdListeners)
        }
    }
}
