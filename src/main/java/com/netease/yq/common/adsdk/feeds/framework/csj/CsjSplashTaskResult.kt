/*
 * Wraps the outcome of a CSJ splash request, carrying either the CSJSplashAd on success or an
 * error code and message with a null ad on failure. isSuccess looks only at whether splashAd is
 * non-null, so calling success with a null ad still counts as a failure. getData wraps the result
 * in a SplashAdInfo even on failure.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjSplashTaskResult(
    pos: Int,
    private val splashAd: CSJSplashAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun success(pos: Int, csjAd: CSJSplashAd?, ad: AdInfo?): CsjSplashTaskResult {
            return CsjSplashTaskResult(pos, csjAd, ad)
        }

        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjSplashTaskResult {
            return CsjSplashTaskResult(pos, null, ad, code, msg)
        }
    }

    override fun isSuccess(): Boolean {
        return splashAd != null
    }

    override fun getData(): Any? {
        return SplashAdInfo(position, splashAd, adInfo)
    }
}
