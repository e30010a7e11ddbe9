package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.baidu.mobads.sdk.api.ExpressInterstitialAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager
import com.netease.yq.common.adsdk.feeds.framework.DataTaskResult
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * Loads a Baidu interstitial ad shown as a reward ad: onSuccess with it, or onFailure with a code
 * (1357001 no slot or ad, 1357003 SDK not started, else the SDK's).
 */
class BDInterstitialTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "BDInterstitialTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        val ad = adInfo
        if (slotId.isNullOrEmpty() || ad == null) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357001, null))
            return
        }
        logger.log(AdType.BD, getTaskName(), "execute initialized:${BDAdManager.isInitialized()}")
        if (!BDAdManager.isInitialized()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357003, null))
            return
        }
        val interstitialAd = ExpressInterstitialAd(context, slotId)
        interstitialAd.setLoadListener(object : ExpressInterstitialAd.InterstitialAdListener {
            override fun onADLoaded() {
                callback.onSuccess(DataTaskResult.success(insertedPos, RewardAdInfo(interstitialAd, ad), ad))
            }

            override fun onNoAd(code: Int, message: String?) {
                callback.onFailure(DataTaskResult.failure(insertedPos, ad, code, message))
            }

            override fun onADExposed() {
                ad.markExposed()
            }

            override fun onAdClick() {
            }

            override fun onAdClose() {
            }
        })
        interstitialAd.load()
    }
}
