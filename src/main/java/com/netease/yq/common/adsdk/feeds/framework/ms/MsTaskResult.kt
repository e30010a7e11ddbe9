/*
 * Carries the outcome of one MsTask request: the slot position, the AdInfo, an error code and
 * message, and, on success, the SDK ad object. Success depends only on whether that ad object is
 * present, not on the code.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.meishu.sdk.core.s2s.ISBidding
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.model.FeedsAdInfo

class MsTaskResult(
    pos: Int,
    private val msAd: RecyclerAdData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : MSAbstractTaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): MsTaskResult {
            return MsTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, ad: RecyclerAdData?, adInfo: AdInfo?): MsTaskResult {
            return MsTaskResult(pos = pos, msAd = ad, ad = adInfo)
        }
    }

    override fun isSuccess(): Boolean {
        return msAd != null
    }

    override fun getData(): Any {
        return FeedsAdInfo(position, msAd, adInfo)
    }

    /**
     * The SDK ad itself serves as the bidding object, so this is null on failure.
     */
    override fun getBidding(): ISBidding? {
        return msAd
    }

    override fun getAdName(): String {
        return "美数信息流广告"
    }
}
