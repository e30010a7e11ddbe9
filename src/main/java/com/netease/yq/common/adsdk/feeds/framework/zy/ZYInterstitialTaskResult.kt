/*
 * Carries the outcome of an interstitial load: on success the SDK ad object and the task's
 * listener list, on failure only a code and message. Success is judged only by whether the ad
 * object is present, and getData wraps ad, listeners and AdInfo in a RewardAdInfo with the extra
 * JSON applied.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.octopus.ad.InterstitialAd
import com.octopus.ad.InterstitialAdListener
import org.json.JSONObject

class ZYInterstitialTaskResult constructor(
    pos: Int,
    private val zyInterstitialAd: InterstitialAd?,
    private val zyInterstitialAdListeners: List<InterstitialAdListener>?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null,
    private val extra: JSONObject? = null
) : TaskResult(pos, ad, code, msg) {

    override fun getData(): Any {
        return  RewardAdInfo(
            zyInterstitialAd,
            zyInterstitialAdListeners,
            getAd()
        ).apply { applyExtra(extra) }
    }

    override fun isSuccess(): Boolean {
        return zyInterstitialAd != null
    }

    companion object {
        @JvmStatic
        fun createSuccess(
            pos: Int,
            zyInterstitialAd: InterstitialAd?,
            zyInterstitialAdListeners: List<InterstitialAdListener>?,
            ad: AdInfo?,
            extra: JSONObject?
        ): ZYInterstitialTaskResult {
            // On success the code keeps its default of 0 and the message stays null.
            return ZYInterstitialTaskResult(pos, zyInterstitialAd, zyInterstitialAdListeners, ad, extra = extra)
        }

        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?): ZYInterstitialTaskResult {
            // Passing a null ad makes isSuccess false whatever the code is.
            return ZYInterstitialTaskResult(pos, null, null, ad, code = code, msg =  msg)
        }
    }
}
