/*
 * Loads a native ad from the octopus SDK for the reward-feed slot and reports it through a
 * Task.Callback. Unlike the interstitial task it runs on the calling thread, needs an Activity
 * context and keeps no listener list. execute checks the slot id, SDK initialization and the
 * context type in that order, and each failure ends in an error result with its own code;
 * otherwise it builds a NativeAd, stores it and starts loading. The SDK listener turns the load
 * outcome into a success result carrying both the response and the loader, or into an error
 * result, and sends the matching tracking event.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.app.Activity
import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdListener
import com.octopus.ad.NativeAdResponse
import org.json.JSONObject

class ZYRewardFeedsTask constructor(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Set in the apply block before loadAd and passed as the loader in the success result, where
     * it becomes the bidding handle.
     */
    private var nativeAd: NativeAd? = null

    override fun execute(callback: Task.Callback) {
        // The category and insert position go into the tag; for example category feed at position
        // 3 gives TAG-feed-pos(3).
        val tag = "TAG-${getCategory()}-pos(${getInsertedPos()})"
        val slotId = slotId
        // A missing or empty slot id fails at once with 1357001.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                ZYRewardFeedsTaskResult.createError(
                    getInsertedPos(),
                    getAd(),
                    code = 1357001,
                    msg = null,
                )
            )
            return
        }
        getLogger().log(
            AdType.ZY,
            tag,
            "execute slotId:" + slotId + " initialized:" + ZYAdManager.isInitialized()
        )
        // Initialization is checked once, on the calling thread, before any SDK object is created;
        // false fails with 1357003.
        if (ZYAdManager.isInitialized()) {
            // While the SDK is initialized, a non-Activity context fails with 1357007.
            if (getContext() is Activity) {
                NativeAd(getContext(),
                    slotId,
                    object : NativeAdListener {
                        override fun onAdFailed(errorCode: Int) {
                            // The SDK error code becomes the result code as-is, and the slot id
                            // goes into the message.
                            callback.onFailure(
                                ZYRewardFeedsTaskResult.createError(getInsertedPos(),
                                    getAd(),
                                    errorCode,
                                    "ZYTask_slotId_$slotId"
                                )
                            )
                            // Tracking runs after the callback here, the reverse of the
                            // interstitial task; the ext field carries the raw SDK error code, and
                            // no event is sent without an AdInfo.
                            val adInfo = getAd()
                            if (adInfo != null) {
                                val param = HashMap<String, String>()
                                param["ad_source"] = adInfo.adSource.toString()
                                param["slotId"] = adInfo.slotId
                                param["adCategory"] = adInfo.category
                                param["location"] = adInfo.location
                                param["req_id"] = adInfo.localReqId
                                param["req_uid"] = adInfo.reqUid
                                param["ext"] = AdTrackerUtil.buildErrorReport(errorCode, "")
                                AdTracker.trackEvent("ad-77", param)
                            }
                        }

                        // Success needs a non-null response whose price checkEcpmValid accepts; a
                        // null response gives price 0, but the null check short-circuits first.
                        override fun onAdLoaded(zyAd: NativeAdResponse?) {
                            val price = zyAd?.getPrice() ?: 0
                            if (zyAd != null && checkEcpmValid(getAd(), price)) {
                                applyEcpm(getAd(), price)
                                // nativeAd is read from the field when the callback fires, so it
                                // holds the loader only because the apply block assigned it before
                                // loadAd.
                                callback.onSuccess(
                                    ZYRewardFeedsTaskResult.createSuccess(
                                        getInsertedPos(),
                                        zyAd,
                                        nativeAd,
                                        getAd(),
                                        extra
                                    )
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
                                    // Success tracking uses buildBidReport here, while the
                                    // interstitial task uses buildServeReport for the same event.
                                    param["ext"] = AdTrackerUtil.buildBidReport(adInfo)
                                    AdTracker.trackEvent("ad-66", param)
                                }
                            } else {
                                // A null or rejected response fails with 1357002 and a null
                                // message, unlike SDK failures, which keep the SDK code.
                                callback.onFailure(
                                    ZYRewardFeedsTaskResult.createError(
                                        getInsertedPos(),
                                        getAd(),
                                        1357002,
                                        null,
                                    )
                                )
                                val adInfo = getAd()
                                if (adInfo != null) {
                                    val param = HashMap<String, String>()
                                    param["ad_source"] = adInfo.adSource.toString()
                                    param["slotId"] = adInfo.slotId
                                    param["adCategory"] = adInfo.category
                                    param["location"] = adInfo.location
                                    param["req_id"] = adInfo.localReqId
                                    param["req_uid"] = adInfo.reqUid
                                    param["ext"] = AdTrackerUtil.buildErrorReport(1357002, "")
                                    AdTracker.trackEvent("ad-77", param)
                                }
                            }
                        }

                    }).apply {
                    // Assigned before loadAd so that onAdLoaded finds the loader whenever the SDK
                    // calls it; otherwise the success result could carry a null loader and no
                    // bidding handle.
                    nativeAd = this
                    openAdInNativeBrowser(true)
                    loadAd()
                }
            } else {
                callback.onFailure(
                    ZYRewardFeedsTaskResult.createError(
                        getInsertedPos(),
                        getAd(), 1357007, null
                    )
                )
            }
        } else {
            callback.onFailure(
                ZYRewardFeedsTaskResult.createError(
                    getInsertedPos(),
                    getAd(),
                    code = 1357003,
                    msg = null,
                )
            )
        }
    }

    /**
     * Returns -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAd()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "ZYRewardFeedsTask"
    }

    companion object

}
