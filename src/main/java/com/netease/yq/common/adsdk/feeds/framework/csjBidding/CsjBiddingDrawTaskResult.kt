/*
 * Holds the outcome of a bidding draw-ad task. Success depends only on whether a TTDrawFeedAd is
 * held, not on the code. createError stores no ad and so always fails, while createSuccess keeps
 * the default code 0 and a null message.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.UnityAdInfo
import kotlin.jvm.JvmStatic

class CsjBiddingDrawTaskResult(
    pos: Int,
    private val csjAd : TTDrawFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean {
        return csjAd != null
    }

    /**
     * Wraps AdInfo and the ad, with a null third value, and builds it even for a failed result,
     * where the ad is null.
     */
    override fun getData(): Any {
        return UnityAdInfo(getAdInfo(), csjAd, null)
    }

    companion object {
        @JvmStatic
        fun createError(pos : Int, ad: AdInfo?, code : Int, msg :String?) : CsjBiddingDrawTaskResult {
            return CsjBiddingDrawTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos : Int, csjAd : TTDrawFeedAd?, ad: AdInfo?) : CsjBiddingDrawTaskResult {
            return CsjBiddingDrawTaskResult(pos, csjAd, ad)
        }

    }
}
