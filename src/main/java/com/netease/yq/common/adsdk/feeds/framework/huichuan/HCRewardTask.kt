package com.netease.yq.common.adsdk.feeds.framework.huichuan

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.huichuan.HCAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import com.noah.api.AdError
import com.noah.api.RequestInfo
import com.noah.api.RewardedVideoAd
import org.json.JSONObject

/**
 * Loads a Huichuan reward video ad for the slot: onSuccess with the ad, or onFailure with a code
 * (1357001 no slot, 1357003 SDK not started, else the SDK's).
 */
class HCRewardTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "HCRewardTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(HCRewardTaskResult.createError(insertedPos, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.HC, getTaskName(), "execute initialized:${HCAdManager.isInitialized()}")
        if (!HCAdManager.isInitialized()) {
            callback.onFailure(HCRewardTaskResult.createError(insertedPos, adInfo, 1357003, null))
            return
        }
        RewardedVideoAd.getAd(context, slotId, RequestInfo(), object : RewardedVideoAd.AdListener {
            override fun onAdLoaded(ad: RewardedVideoAd?) {
                callback.onSuccess(HCRewardTaskResult.createSuccess(insertedPos, ad, adInfo, extra))
            }

            override fun onAdError(error: AdError?) {
                callback.onFailure(HCRewardTaskResult.createError(insertedPos, adInfo, error?.errorCode ?: 1357000, error?.errorMessage))
            }

            override fun onAdShown(ad: RewardedVideoAd?) {
                adInfo?.markExposed()
            }

            override fun onAdClicked(ad: RewardedVideoAd?) {
            }

            override fun onRewarded(ad: RewardedVideoAd?) {
            }

            override fun onAdClosed(ad: RewardedVideoAd?) {
            }
        })
    }
}
