/*
 * Holds the outcome of one GdtWaterfallTask: the position, the loaded SDK ad if there is one, the
 * AdInfo, and a code and message for failures. Success depends only on whether an ad object is
 * present. getData packages the same fields into a FeedsAdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.qq.e.ads.nativ.NativeUnifiedADData
import kotlin.jvm.JvmStatic

class GdtWaterfallTaskResult(pos: Int, private val gdtAd: NativeUnifiedADData?, ad: AdInfo?, code: Int = 0, msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    companion object {
        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?): GdtWaterfallTaskResult {
            return GdtWaterfallTaskResult(pos, null, ad, code, msg)
        }

        @JvmStatic
        fun success(pos: Int, gdtAd: NativeUnifiedADData?, ad: AdInfo?): GdtWaterfallTaskResult {
            return GdtWaterfallTaskResult(pos, gdtAd, ad)
        }
    }
    override fun isSuccess(): Boolean {
        // Calling success() with a null ad would still count as a failure here.
        return gdtAd != null
    }

    override fun getData(): FeedsAdInfo {
        // Also works on failure results, where it yields a FeedsAdInfo with a null ad.
        return FeedsAdInfo(getPosition(), gdtAd, getAdInfo())
    }
}
