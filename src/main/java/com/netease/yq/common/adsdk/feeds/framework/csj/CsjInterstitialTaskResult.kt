/*
 * Carries the outcome of one full-screen video load back to the task framework. Success depends
 * only on whether an ad object is held, and getData pairs that ad with its AdInfo in a
 * RewardAdInfo. The two factories produce the error form, with a null ad, and the success form,
 * with code 0 and a null message.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

class CsjInterstitialTaskResult(
        position: Int,
        private val csjAd: TTFullScreenVideoAd?,
        adInfo: AdInfo?,
        code: Int = 0,
        message: String? = null
) : TaskResult(position, adInfo, code, message) {

    override fun getData(): Any {
        return RewardAdInfo(csjAd, adInfo)
    }

    /**
     * A result built by createSuccess with a null ad therefore also counts as a failure, despite
     * its code of 0.
     */
    override fun isSuccess() = csjAd != null

    companion object {
        @JvmStatic
        fun createError(
                position: Int,
                adInfo: AdInfo?,
                code: Int,
                message: String?
        ) = CsjInterstitialTaskResult(position, null, adInfo, code, message)

        @JvmStatic
        fun createSuccess(
                position: Int,
                ad: TTFullScreenVideoAd?,
                adInfo: AdInfo?
        ) = CsjInterstitialTaskResult(position, ad, adInfo)
    }

}
