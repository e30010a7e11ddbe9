/*
 * Loads one portrait draw-feed ad from the CSJ SDK for a feed position and reports it through the
 * task callback, optionally paired with reward information. execute first rejects a missing slot
 * id and an uninitialised CsjAdManager, then builds the adFunc closure that performs the SDK load.
 * When the ad info carries a user id, the next reward info is fetched from the server and the
 * previous one is parsed from extra before adFunc runs; without a user id adFunc runs at once with
 * no reward info. Every path calls the callback exactly once, with onSuccess for the first
 * returned ad or onResult for an error result carrying a numeric code. Load failures, reward-fetch
 * failures and successful loads are also tracked as events built from the AdInfo fields.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject
import java.util.HashMap

/**
 * slotId picks the SDK ad slot, and extra may hold a lastRewardInfo JSON object that is copied
 * into the success result.
 */
class CsjRewardDrawFeedsTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, private val slotId: String?, logger: PageWork.Logger, private val extra: JSONObject?): Task(context, category, insertedPos, ad, logger) {

    companion object {
    }

    override fun taskName(): String {
        return "CsjRewardDrawFeedsTask"
    }

    override fun execute(callback: Callback) {
        // With category "video" this gives the tag "CsjRewardTask-video".
        val tag = "CsjRewardTask" + "-" + category()

        // A null or empty slot id fails at once with 1357001, before any SDK or server call and
        // without a tracking event.
        if (this.slotId.isNullOrEmpty()) {
            callback.onResult(
                CsjRewardDrawFeedsTaskResult.createError(
                    position(),
                    adInfo(),
                    1357001,
                    null
                )
            )
            return
        }

        logger().log(AdType.CSJ, tag, "slotId:" + this.slotId + " initialized:" + CsjAdManager.isInitialized())

        // An ad native is created only after the manager is initialised; otherwise the else branch
        // fails with 1357003, also untracked.
        if (CsjAdManager.isInitialized()) {

            // adFunc takes the reward infos as arguments so it can run either directly or from the
            // asynchronous reward-info callback.
            val adFunc: (lastRewardInfo: LFTAdRewardInfoModel?, nextRewardInfo: LFTAdRewardInfoModel?) -> Unit = {
                    lastRewardInfo, nextRewardInfo ->
                val slotId = this.slotId

                val adNative: TTAdNative = TTAdManagerHolder.get().createAdNative(context())
                val adSlot: AdSlot = CsjAdSlotFactory.createPortraitSlot(slotId).build()
                adNative.loadDrawFeedAd(adSlot, object : TTAdNative.DrawFeedAdListener {
                    // The SDK's own code and message go to the callback, and the same pair is then
                    // reported as an ad-77 event.
                    override fun onError(code: Int, message: String?) {
                        callback.onResult(
                            CsjRewardDrawFeedsTaskResult.createError(
                                position(), adInfo(), code, message
                            )
                        )

                        // Tracking is skipped when there is no AdInfo, but the callback has
                        // already been answered.
                        adInfo()?.let { adInfo ->
                            val extMap: MutableMap<String, String> = HashMap()
                            extMap.put(
                                "ad_source",
                                adInfo.source().toString()
                            )
                            extMap.put("slotId", adInfo.slotId())
                            extMap.put("adCategory", adInfo.category())
                            extMap.put("location", adInfo.location())
                            extMap.put("req_id", adInfo.localReqId())
                            extMap.put("req_uid", adInfo.reqUid())
                            extMap.put( "ext", AdTrackerUtil.buildServerErrorReport(code, message, adInfo))
                            AdTracker.trackEvent("ad-77", extMap)
                        }
                    }

                    override fun onDrawFeedAdLoad(ads: List<TTDrawFeedAd>?) {

                        // A null or empty list counts as a failure with 1357002 and an empty
                        // message in the tracked report.
                        if (ads.isNullOrEmpty()) {
                            callback.onResult(
                                CsjRewardDrawFeedsTaskResult.createError(
                                    position(), adInfo(), 1357002, null
                                )
                            )

                            adInfo()?.let { adInfo ->
                                val extMap: MutableMap<String, String> = HashMap()
                                extMap.put("ad_source", adInfo.source().toString())
                                extMap.put("slotId", adInfo.slotId())
                                extMap.put("adCategory", adInfo.category())
                                extMap.put("location", adInfo.location())
                                extMap.put("req_id", adInfo.localReqId())
                                extMap.put("req_uid", adInfo.reqUid())
                                extMap.put("ext", AdTrackerUtil.buildServerErrorReport(1357002, "", adInfo))
                                AdTracker.trackEvent("ad-77", extMap)
                            }
                            return
                        }

                        // Only the first ad is used, and any further ads in the list are ignored.
                        val ad : TTDrawFeedAd = ads[0]

                        callback.onSuccess(
                            CsjRewardDrawFeedsTaskResult.createSuccess(
                                position(), ad, adInfo(), lastRewardInfo, nextRewardInfo
                            )
                        )

                        // Success is tracked as ad-66 with a serve report instead of an error
                        // report.
                        adInfo()?.let { adInfo ->
                            val extMap: MutableMap<String, String> = HashMap()
                            extMap.put("ad_source", adInfo.source().toString())
                            extMap.put("slotId", adInfo.slotId())
                            extMap.put("req_uid", adInfo.reqUid())
                            extMap.put("adCategory", adInfo.category())
                            extMap.put("location", adInfo.location())
                            extMap.put("req_id", adInfo.localReqId())
                            extMap.put("ext", AdTrackerUtil.buildServeReport(adInfo))
                            AdTracker.trackEvent("ad-66", extMap)
                        }

                        // This runs after the success callback, so the receiver gets the ad before
                        // the flag is set.
                        ad.setCanInterruptVideoPlay(false)
                    }
                })
            }

            // It is declared outside adFunc so that the reward-info listener can fill it from
            // extra before calling adFunc.
            var lastRewardInfo: LFTAdRewardInfoModel? = null

            // Without a user id the ad is loaded directly; otherwise the reward info is fetched first.
            val userId = adInfo()?.userId
            // With a missing or empty user id, adFunc runs synchronously with both reward infos
            // null, and extra is never read.
            if (userId.isNullOrEmpty()) {
                adFunc(lastRewardInfo, null)
                return
            } else {
                // The !! relies on adInfo() having returned non-null just above, since userId was
                // non-empty; the result arrives later through the listener.
                ServerAdFetcher.getInstance().requestRewardInfoAsync(
                    adInfo()!!.userId,
                    object : ServerAdFetcher.AdRewardInfoFetcherCallbackListener {

                        override fun onSuccess2(nextRewardInfo: LFTAdRewardInfoModel?){

                            // A fetch that succeeds but yields null still fails with 1357014, and
                            // only its message text sets it apart from onFailure.
                            if (nextRewardInfo == null) {
                                callback.onResult(
                                    CsjRewardDrawFeedsTaskResult.createError(
                                        position(), adInfo(), 1357014, "请求失败1:"
                                    )
                                )
                                adInfo()?.let { adInfo ->
                                    val extMap: MutableMap<String, String> = HashMap()
                                    extMap.put(
                                        "ad_source",
                                        adInfo.source().toString()
                                    )
                                    extMap.put("slotId", adInfo.slotId())
                                    extMap.put("adCategory", adInfo.category())
                                    extMap.put("location", adInfo.location())
                                    extMap.put("req_id", adInfo.localReqId())
                                    extMap.put("req_uid", adInfo.reqUid())
                                    extMap.put("ext", AdTrackerUtil.buildServerErrorReport(1357014, "请求失败1:", adInfo))
                                    AdTracker.trackEvent("ad-77", extMap)
                                }
                                return
                            }

                            // lastRewardInfo is parsed only when extra holds a lastRewardInfo
                            // object; otherwise it stays null and the load still proceeds.
                            if (extra?.optJSONObject("lastRewardInfo") != null) {
                                lastRewardInfo = JsonHelper.fromJson(
                                    extra!!.optJSONObject("lastRewardInfo").toString(),
                                    LFTAdRewardInfoModel::class.java
                                )
                            }

                            adFunc(lastRewardInfo, nextRewardInfo)
                        }

                        // Failures also use 1357014, and string concatenation appends "null" to
                        // the message when error is null.
                        override fun onFailure(error: Exception?) {
                            callback.onResult(
                                CsjRewardDrawFeedsTaskResult.createError(
                                    position(), adInfo(), 1357014, "请求失败2:" + error
                                )
                            )
                            adInfo()?.let { adInfo ->
                                val extMap: MutableMap<String, String> = HashMap()
                                extMap.put(
                                    "ad_source",
                                    adInfo.source().toString()
                                )
                                extMap.put("slotId", adInfo.slotId())
                                extMap.put("adCategory", adInfo.category())
                                extMap.put("location", adInfo.location())
                                extMap.put("req_id", adInfo.localReqId())
                                extMap.put("req_uid", adInfo.reqUid())
                                extMap.put("ext", AdTrackerUtil.buildServerErrorReport(1357014, "请求失败2:" + error, adInfo))
                                AdTracker.trackEvent("ad-77", extMap)
                            }
                            return
                        }
                    }
                )
            }
        } else {
            callback.onResult(
                CsjRewardDrawFeedsTaskResult.createError(
                    position(), adInfo(), 1357003, null
                )
            )
        }

    }

    /**
     * Falls back to -1 when the task has no ad info.
     */
    override fun getAdSource(): Int {
        return adInfo()?.source() ?: -1
    }
}
