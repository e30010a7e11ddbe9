/*
 * Wraps the outcome of a Meishu interstitial load. Success is decided only by a non-null ad, and
 * getData packages ad, loader and AdInfo into a RewardAdInfo with extra applied. The ad also
 * serves as the ISBidding object exposed through MSAbstractTaskResult. ofError leaves ad, loader
 * and extra null, so such a result never counts as a success.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import com.meishu.sdk.core.ad.interstitial.InterstitialAd
import com.meishu.sdk.core.ad.interstitial.InterstitialAdLoader
import com.meishu.sdk.core.s2s.ISBidding
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/*
    插屏
* */
class MSInterstitialTaskResult (pos: Int, private val ad: InterstitialAd?, private val loader: InterstitialAdLoader?, adInfo: AdInfo?, code: Int = 0, msg: String? = null, private val extra: JSONObject? = null)
    : MSAbstractTaskResult(pos, adInfo, code, msg)
{
    override fun isSuccess(): Boolean {
        return ad != null;
    }

    override fun getData(): Any {
        // Each call builds a new RewardAdInfo and applies extra to it again, so repeated calls
        // return separate objects.
        val info = RewardAdInfo(ad, loader, getAdInfo())
        info.applyExtra(extra)
        return info
    }

    override fun getBidding(): ISBidding? {
        return ad
    }

    override fun getAdName(): String {
        return "美数激励广告-插屏"
    }

    companion object {
        @JvmStatic
        fun ofError(pos: Int, adInfo: AdInfo?, code: Int, msg: String?): MSInterstitialTaskResult {
            return MSInterstitialTaskResult(pos, null, null,adInfo, code, msg, null)
        }

        @JvmStatic
        fun ofSuccess(pos: Int, msInterstitialAd: InterstitialAd?, interstitialAdLoader: InterstitialAdLoader?, adInfo: AdInfo?, extra: JSONObject?) : MSInterstitialTaskResult {
            return MSInterstitialTaskResult(pos, msInterstitialAd, interstitialAdLoader, adInfo, 0, null, extra)
        }
    }
}
