package com.netease.yq.common.adsdk.feeds.framework.ms

import android.content.Context
import com.meishu.sdk.core.ad.MsAdSlot
import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.ad.splash.SplashAdEventListener
import com.meishu.sdk.core.ad.splash.SplashAdLoader
import com.meishu.sdk.core.utils.AdErrorInfo
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.meishu.MSAdManager
import com.netease.yq.common.adsdk.feeds.framework.DataTaskResult
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * Loads a Meishu splash ad for the slot: onSuccess with the splash ad (the SDK's later events go to
 * the fragment that shows it through the shared listener list), or onFailure with a code (1357001
 * no slot or ad, 1357003 SDK not started, else the SDK's).
 */
class MsSplashTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    private val extra: JSONObject?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "MsSplashTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        val ad = adInfo
        if (slotId.isNullOrEmpty() || ad == null) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357001, null))
            return
        }
        logger.log(AdType.MS, getTaskName(), "execute initialized:${MSAdManager.isInitialized()}")
        if (!MSAdManager.isInitialized()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357003, null))
            return
        }
        val listeners = ArrayList<SplashAdEventListener>()
        val slot = MsAdSlot.Builder().setPid(slotId).setFetchCount(1).build()
        SplashAdLoader(context, slot, object : SplashAdEventListener {
            override fun onAdReady(splashAd: ISplashAd<*>?) {
                if (splashAd == null) {
                    callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357002, null))
                } else {
                    callback.onSuccess(DataTaskResult.success(insertedPos, SplashAdInfo(insertedPos, splashAd, ad, listeners), ad))
                }
            }

            override fun onAdPresent(splashAd: ISplashAd<*>?) = listeners.forEach { it.onAdPresent(splashAd) }
            override fun onAdExposure() = listeners.forEach { it.onAdExposure() }
            override fun onAdClicked() = listeners.forEach { it.onAdClicked() }
            override fun onAdTick(millis: Long) = listeners.forEach { it.onAdTick(millis) }
            override fun onAdSkip(splashAd: ISplashAd<*>?) = listeners.forEach { it.onAdSkip(splashAd) }
            override fun onAdTimeOver(splashAd: ISplashAd<*>?) = listeners.forEach { it.onAdTimeOver(splashAd) }
            override fun onAdClosed() = listeners.forEach { it.onAdClosed() }

            override fun onAdError(error: AdErrorInfo?) {
                callback.onFailure(DataTaskResult.failure(insertedPos, ad, error?.code ?: 1357000, error?.message))
            }
        }).loadAd()
    }
}
