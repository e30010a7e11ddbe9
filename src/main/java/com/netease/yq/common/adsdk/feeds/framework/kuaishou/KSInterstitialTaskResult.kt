/*
 * Carries the outcome of one Kuaishou interstitial load; success means only that a
 * KsInterstitialAd is present, and results built by createError never hold one.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import com.kwad.sdk.api.KsInterstitialAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import org.json.JSONObject

class KSInterstitialTaskResult(pos: Int, private val interstitialAd: KsInterstitialAd?, ad: AdInfo?, code: Int = 0, msg: String? = null, private val extra: JSONObject? = null)
    : TaskResult(pos, ad, code, msg) {

    /**
     * Wraps the interstitial in a RewardAdInfo together with this result's AdInfo, then applies
     * the JSON extra to that new wrapper on each call.
     */
    override fun getData(): Any {
        val adInfo = RewardAdInfo(interstitialAd, this.adInfo)
        adInfo.applyExtra(extra)
        return adInfo;
    }

    override fun isSuccess(): Boolean {
        return null != interstitialAd;
    }

    companion object {
        @JvmStatic
        fun createError(pos: Int, ad: AdInfo?, code: Int, msg: String?) =
                KSInterstitialTaskResult(pos, null, ad, code, msg)

        @JvmStatic
        fun createSuccess(pos: Int, ksInterstitialAd: KsInterstitialAd?, ad: AdInfo?, extra : JSONObject?) =
                KSInterstitialTaskResult(pos, ksInterstitialAd, ad, extra = extra)
    }
}
