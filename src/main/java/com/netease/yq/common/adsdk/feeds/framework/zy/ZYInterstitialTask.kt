/*
 * Loads one interstitial ad from the octopus SDK for a slot and reports the outcome through a
 * Task.Callback. execute rejects a missing slot id at once, then posts creation and loading of the
 * InterstitialAd to the main thread, where SDK initialization is checked again. The anonymous
 * listener logs each SDK event and forwards it to every entry of the listeners list. On load or
 * failure it also sends a tracking event and a success or error result. On success the loaded ad
 * and the same listeners list go into the result, so events that fire later reach whatever
 * listeners that list then holds.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.octopus.ad.InterstitialAd
import com.octopus.ad.InterstitialAdListener
import org.json.JSONObject

/**
 *
 * @Description 广告商——章鱼广告 插屏广告
 */
class ZYInterstitialTask constructor(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task (context, category, insertedPos, ad, logger) {

    /**
     * Assigned inside the posted block just before loadAd; onAdLoaded reads it back to get the
     * price and to put the ad into the success result.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * 请求回调
     */
    private var listeners = ArrayList<InterstitialAdListener>()

    /**
     * Bound to the main looper, so the SDK object is created and loaded on the main thread
     * whatever thread calls execute.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Returns right after posting; apart from the empty slot id case, the callback is invoked
     * later, from the posted block or from the SDK listener methods.
     */
    override fun execute(callback: Task.Callback) {
        val tag = "ZYInterstitialTask-${getCategory()}"
        // A local copy lets the null check below smart-cast slotId to a non-null String for the
        // SDK constructor.
        val slotId = slotId
        // A null or empty slot id fails with 1357001 without touching the SDK or the handler.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                ZYInterstitialTaskResult.createError(
                    getInsertedPos(),
                    getAd(),
                    code = 1357001,
                    msg = null,
                )
            )
            return
        }
        // The initialized flag logged here is read before posting; the posted block reads it
        // again, and that second read decides the path.
        getLogger().log(
            AdType.ZY,
            tag,
            "slotId:" + slotId + " initialized:" + ZYAdManager.isInitialized()
        )
        // 在主线程创建并加载插屏广告
        handler.post {
            if (ZYAdManager.isInitialized()) {
                interstitialAd  = InterstitialAd(
                    getContext(),
                    slotId,
                    object : InterstitialAdListener {
                        override fun onAdClosed() {
                            AdLog.log(tag, "章鱼插屏onAdClosed")
                            listeners.forEach {
                                it.onAdClosed()
                            }
                        }

                        override fun onAdShown() {
                            AdLog.log(tag, "章鱼插屏onAdShown")
                            listeners.forEach {
                                it.onAdShown()
                            }
                        }

                        override fun onAdCacheLoaded(loaded: Boolean) {
                            AdLog.log(tag, "章鱼插屏onAdCacheLoaded")
                            listeners.forEach {
                                it.onAdCacheLoaded(loaded)
                            }
                        }

                        // Order here is tracking event ad-77, then callback.onFailure with code
                        // 1357002 and the SDK code in msg, then the listeners with the raw SDK
                        // code; for example SDK code 3 gives msg 加载失败3.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            AdLog.log(tag, "章鱼插屏onAdFailedToLoad")
                            val adInfo = getAd()
                            if (adInfo != null) {
                                val param = HashMap<String, String>()
                                param["ad_source"] = adInfo.adSource.toString()
                                param["slotId"] = adInfo.slotId
                                param["adCategory"] = adInfo.category
                                param["location"] = adInfo.location
                                param["req_id"] = adInfo.localReqId
                                param["req_uid"] = adInfo.reqUid
                                param["ext"] = AdTrackerUtil.buildServerErrorReport(1357002, "", adInfo)
                                AdTracker.trackEvent("ad-77", param)
                            }
                            callback.onFailure(
                                ZYInterstitialTaskResult.createError(
                                    getInsertedPos(),
                                    getAd(),
                                    msg = "加载失败$errorCode",
                                    code = 1357002
                                )
                            )
                            listeners.forEach {
                                it.onAdFailedToLoad(errorCode)
                            }
                        }

                        override fun onAdClicked() {
                            AdLog.log(tag, "章鱼插屏onAdClicked")
                            listeners.forEach {
                                it.onAdClicked()
                            }
                        }

                        // Success is reported only if the ad field is set and checkEcpmValid
                        // accepts its price; otherwise the load is treated as a failure with
                        // 1357000 even though the SDK loaded.
                        override fun onAdLoaded() {
                            AdLog.log(tag, "章鱼插屏onAdLoaded")
                            // When the ad field is null the price falls back to 0, but the
                            // condition below short-circuits on the null check first, so
                            // checkEcpmValid never sees that fallback.
                            val price = interstitialAd?.getPrice() ?: 0
                            if (interstitialAd != null && checkEcpmValid(getAd(),
                                    price
                                )) {
                                // applyEcpm runs before the tracking event and the callback, so
                                // anything it records on the AdInfo is in place before either of
                                // them reads it.
                                applyEcpm(getAd(),
                                    price
                                )
                                val adInfo = getAd()
                                if (adInfo != null) {
                                    val param = HashMap<String, String>()
                                    param["ad_source"] = adInfo.adSource.toString()
                                    param["slotId"] = adInfo.slotId
                                    param["req_uid"] = adInfo.reqUid
                                    param["adCategory"] = adInfo.category
                                    param["location"] = adInfo.location
                                    param["req_id"] = adInfo.localReqId
                                    param["ext"] = AdTrackerUtil.buildServeReport(adInfo)
                                    AdTracker.trackEvent("ad-66", param)
                                }
                                // The success result holds a reference to this same listeners
                                // list, and the listeners hear onAdLoaded only after the callback
                                // returns.
                                callback.onSuccess(
                                    ZYInterstitialTaskResult.createSuccess(
                                        getInsertedPos(),
                                        interstitialAd,
                                        listeners,
                                        getAd(),
                                        extra
                                    )
                                )
                                listeners.forEach {
                                    it.onAdLoaded()
                                }
                            } else {
                                val adInfo = getAd()
                                if (adInfo != null) {
                                    val param = HashMap<String, String>()
                                    param["ad_source"] = adInfo.adSource.toString()
                                    param["slotId"] = adInfo.slotId
                                    param["adCategory"] = adInfo.category
                                    param["location"] = adInfo.location
                                    param["req_id"] = adInfo.localReqId
                                    param["req_uid"] = adInfo.reqUid
                                    param["ext"] = AdTrackerUtil.buildServerErrorReport(1357000, "", adInfo)
                                    AdTracker.trackEvent("ad-77", param)
                                }
                                // This path reports 1357000 to the callback and also hands 1357000
                                // to the listeners in place of an SDK error code.
                                callback.onFailure(
                                    ZYInterstitialTaskResult.createError(
                                        getInsertedPos(), getAd(),
                                        code = 1357000, msg = null)
                                )
                                listeners.forEach {
                                    it.onAdFailedToLoad(1357000)
                                }
                            }
                        }

                    }
                )
                // Loading starts only after the listener is attached and the field is assigned, so
                // onAdLoaded can read interstitialAd.
                interstitialAd?.loadAd()
            } else {
                // The SDK is not initialized when the posted block runs, so this fails with
                // 1357003 and no ad object is created.
                callback.onFailure(
                    ZYInterstitialTaskResult.createError(
                        getInsertedPos(),
                        getAd(),
                        code = 1357003,
                        msg = null,
                    )
                )
            }
        }
    }

    /**
     * Returns -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAd()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "ZYInterstitialTask"
    }

    companion object

}
