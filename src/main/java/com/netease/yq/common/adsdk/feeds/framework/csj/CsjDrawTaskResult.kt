/*
 * Holds the outcome of a CsjDrawTask: the draw-feed ad on success, or a code and message on
 * failure, together with the position and AdInfo kept by TaskResult. Success depends only on
 * whether an ad is present.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.UnityAdInfo

class CsjDrawTaskResult(
    pos: Int,
    csjAd: TTDrawFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {
    private val csjAd: TTDrawFeedAd?

    init {
        this.csjAd = csjAd
    }

    override fun isSuccess(): Boolean {
        return csjAd != null
    }

    override fun getData(): Any? {
        // A new UnityAdInfo is built on every call, including for failures, where the ad inside it
        // is null.
        return UnityAdInfo(adInfo, csjAd, null)
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjDrawTaskResult {
            return CsjDrawTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, csjAd: TTDrawFeedAd?, ad: AdInfo?): CsjDrawTaskResult {
            // Code 0 and a null message come from the constructor defaults.
            return CsjDrawTaskResult(pos, csjAd, ad)
        }
    }
}
