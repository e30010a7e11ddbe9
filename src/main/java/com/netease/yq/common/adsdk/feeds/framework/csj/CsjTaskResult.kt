/*
 * Wraps the outcome of a CSJ feed request, carrying either the TTFeedAd on success or an error
 * code and message with a null ad on failure. isSuccess depends only on whether feedAd is
 * non-null. getData wraps the result in a FeedsAdInfo, even when the ad is null.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo

class CsjTaskResult(
    pos: Int,
    private val feedAd: TTFeedAd?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) :
    TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun success(pos: Int, csjAd: TTFeedAd?, ad: AdInfo?): CsjTaskResult {
            return CsjTaskResult(pos, csjAd, ad)
        }

        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): CsjTaskResult {
            return CsjTaskResult(pos, null, ad, code, msg)
        }
    }

    override fun isSuccess(): Boolean {
        return feedAd != null
    }

    /**
     * Builds a new FeedsAdInfo on each call.
     */
    override fun getData(): Any? {
        return FeedsAdInfo(position, feedAd, adInfo)
    }
}
