/*
 * Holds the outcome of a bidding feeds draw-ad task. isSuccess is true exactly when a TTDrawFeedAd
 * is held, whatever the code. createError always stores a null ad with the given code and message,
 * while createSuccess uses code 0 and no message. getData packages the position, ad and AdInfo for
 * the feeds layer.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import kotlin.jvm.JvmStatic

class CsjBiddingFeedsDrawTaskResult(
    pos: Int,
    private val csjFeedsDrawAd : TTDrawFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return csjFeedsDrawAd != null
    }

    /**
     * Built even on failure, in which case the ad passed in is null.
     */
    override fun getData(): Any {
        return FeedsAdInfo(getPos(), csjFeedsDrawAd, getAdInfo())
    }

    companion object {
        @JvmStatic
        fun createError(pos : Int, ad: AdInfo?, code : Int, msg :String?) : CsjBiddingFeedsDrawTaskResult {
            return CsjBiddingFeedsDrawTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos : Int, csjFeedsDrawAd : TTDrawFeedAd?, ad: AdInfo?) : CsjBiddingFeedsDrawTaskResult {
            return CsjBiddingFeedsDrawTaskResult(pos, csjFeedsDrawAd, ad)
        }

    }
}
