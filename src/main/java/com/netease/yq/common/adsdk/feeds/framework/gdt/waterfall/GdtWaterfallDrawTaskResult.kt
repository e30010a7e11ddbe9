/*
 * Wraps the outcome of a GdtWaterfallDrawTask: the loaded native ad on success, or a code and
 * message on failure, with position and AdInfo. Its data comes as a UnityAdInfo rather than a
 * FeedsAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.UnityAdInfo
import com.qq.e.ads.nativ.NativeUnifiedADData

class GdtWaterfallDrawTaskResult(
    pos: Int,
    private val gdtAd: NativeUnifiedADData?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    /**
     * Success depends only on the ad being present; the code plays no part.
     */
    override fun isSuccess(): Boolean = gdtAd != null

    /**
     * The position is not passed on here: the AdInfo goes first, null second and the native ad
     * third, and the ad is null for failed results.
     */
    override fun getData(): UnityAdInfo = UnityAdInfo(getAd(), null, gdtAd)

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallDrawTaskResult {
            return GdtWaterfallDrawTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun createSuccess(pos: Int, gdtAd: NativeUnifiedADData?, ad: AdInfo?): GdtWaterfallDrawTaskResult {
            return GdtWaterfallDrawTaskResult(pos, gdtAd, ad)
        }
    }
}
