/*
 * Holds the outcome of a CsjFeedsDrawTask: the draw-feed ad on success, or a code and message on
 * failure, together with the position and AdInfo kept by TaskResult. isSuccess depends only on
 * whether an ad is present.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo

class CsjFeedsDrawTaskResult(
    pos: Int,
    private val csjFeedsDrawAd: TTDrawFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return csjFeedsDrawAd != null
    }

    override fun getData(): Any? {
        // Builds a new FeedsAdInfo on each call, even for failures, where the ad inside it is
        // null.
        return FeedsAdInfo(position, csjFeedsDrawAd, adInfo)
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjFeedsDrawTaskResult {
            // Passing a null ad is what makes isSuccess false for this result.
            return CsjFeedsDrawTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(
            pos: Int,
            csjFeedsDrawAd: TTDrawFeedAd?,
            ad: AdInfo?
        ): CsjFeedsDrawTaskResult {
            // Code 0 and a null message come from the constructor defaults.
            return CsjFeedsDrawTaskResult(pos, csjFeedsDrawAd, ad)
        }
    }
}
