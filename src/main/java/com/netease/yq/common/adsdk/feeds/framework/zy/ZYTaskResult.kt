/*
 * Carries the outcome of a native feed load. A success holds the NativeAdResponse and its NativeAd
 * loader, while a failure holds only a code and message. getData wraps the response in a
 * FeedsAdInfo and attaches the loader, and the same loader serves as the bidding object.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.octopus.ad.IBidding
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse

class ZYTaskResult(pos: Int,
                   ad: AdInfo?,
                   nativeAdResponse: NativeAdResponse? = null,
                   nativeAd: NativeAd? = null,
                   code: Int = 0,
                   msg: String? = null) : ZYAbstractTaskResult(pos, ad, code, msg) {

    private val nativeAdResponse = nativeAdResponse
    private val nativeAd = nativeAd

    /**
     * Builds a new FeedsAdInfo on each call and passes the loader in after construction.
     */
    override fun getData(): Any? = FeedsAdInfo(getPos(), nativeAdResponse, getAdInfo()).apply {
            initZyAdLoader(this@ZYTaskResult.nativeAd)
        }
    /**
     * Success depends only on the response; the failure factory leaves it null by using named
     * arguments.
     */
    override fun isSuccess(): Boolean = nativeAdResponse != null
    override fun getBidding(): IBidding? = nativeAd
    override fun getTypeName(): String = "章鱼信息流广告"

    companion object {
        @JvmStatic
        fun success(pos: Int,
                    zyAd: NativeAdResponse?,
                    adLoader: NativeAd?,
                    ad: AdInfo?): ZYTaskResult {
            return ZYTaskResult(pos, ad, zyAd, adLoader)
        }

        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): ZYTaskResult {
            return ZYTaskResult(pos, ad, code = code, msg = msg)
        }
    }


}
