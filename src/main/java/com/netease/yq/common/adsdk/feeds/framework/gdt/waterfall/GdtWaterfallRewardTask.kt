/*
 * Loads a GDT rewarded video ad for one waterfall slot and reports the outcome through a
 * Task.Callback. execute checks the slot id and then posts to the main thread. There,
 * runIfInitialized either runs the loader at once or first initialises the SDK, and the loader
 * builds a RewardVideoAD whose listener handles load, show, exposure, click, reward, close and
 * error events. onADLoad checks the returned eCPM and calls the callback with success or failure,
 * onError reports failure, and the other events only log, track, report issues or send broadcasts.
 * State set by one callback is read by later ones: rewardVideoAd holds the SDK object, and
 * rewarded is set in onReward and read in onADClose.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.feeds.framework.ext.nullToEmpty
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.log.AdModuleType
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.system.BroadCastHelper
import com.netease.yq.common.adsdk.track.AdTracker
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
import com.qq.e.comm.util.AdError
import org.json.JSONObject

/**
 * A waterfall task for one rewarded-video slot. slotId chooses the placement, and the fields in
 * extra are copied into the server-side verification data together with the bid values of ad.
 */
class GdtWaterfallRewardTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) :
    Task(context, category, insertedPos, ad, logger) {

    /**
     * Bound to the main looper so that SDK initialisation, ad construction and loadAD all run on
     * the main thread, whatever thread calls execute.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until the loader lambda runs. The listener callbacks read this field, not a local, to
     * get the ad type, eCPM, duration and extra info from the loaded ad.
     */
    private var rewardVideoAd: RewardVideoAD? = null
    /**
     * Becomes true in onReward and is read in onADClose. Nothing resets it, so it stays true for
     * the life of this task instance.
     */
    private var rewarded = false


    override fun getTaskName(): String {
        return "GdtWaterfallRewardTask"
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task was built without an AdInfo.
        return ad?.adSource ?: -1
    }

    override fun execute(callback: Task.Callback) {
        val tag = "GdtWaterfallRewardTask-${category}"
        // A null or empty slot id fails at once with code 1357001. Nothing is posted and the SDK
        // is not touched.
        if (slotId.isNullOrEmpty()) {
            // slot id missing
            val result = GdtWaterfallRewardTaskResult.createFailed(
                insertedPos,
                ad,
                1357001,
                null
            )
            callback.onFail(result)
            return
        }
        val pageWorkLogger = logger
        pageWorkLogger.info(
            AdType.GDT,
            tag,
            "slotId:$slotId initialized:${GdtAdManager.isSdkReady()}"
        )
        // The callback is never called before execute returns on this path, because all further
        // work waits for the main thread.
        mainHandler.post {
            runIfInitialized(
                {
                    // Stays null when extra is null, and the custom data at the verification step
                    // then becomes an empty string.
                    var reqParam: JSONObject? = null
                    extra?.let{
                        // Rebuilt from its JSON text, so the puts below change a new object and
                        // leave the caller's extra untouched.
                        reqParam = JSONObject(it.toString())
                        reqParam?.put("slotId", slotId)
                        reqParam?.put("bidPrice", ad?.bidPrice)
                        reqParam?.put("bidFactor", ad?.bidFactor)
                        reqParam?.put("channel", 1)
                    }
                    // The listener is created before the assignment to rewardVideoAd finishes. It
                    // works only because its methods run later, after loadAD, when the field is
                    // already set.
                    rewardVideoAd = RewardVideoAD(context, slotId, object : RewardVideoADListener {
                        override fun onADLoad() {
                            // Maps the SDK's reward ad type 0 to "VIDEO" and 1 to "PAGE", and
                            // anything else or a missing ad to an empty string. The value is used
                            // only in the log line.
                            val type =
                                if (rewardVideoAd != null && rewardVideoAd?.getRewardAdType() == 0) "VIDEO" else if (rewardVideoAd!= null && rewardVideoAd?.getRewardAdType() == 1) "PAGE" else ""
                            // A null eCPM becomes 0 and is checked against the floor like any
                            // other price.
                            val ecpm = rewardVideoAd?.getECPM()?:0
                            logger.info(
                                AdType.GDT,
                                tag,
                                "onAdLoad type:${type} price:${ad?.bidPrice}${rewardVideoAd?.getECPMLevel()}${ecpm} duration:${rewardVideoAd?.getVideoDuration()}"
                            )
                            // applyEcpm runs before onSuccess so that ad already holds the loaded
                            // price when the result built from it reaches the caller.
                            if(checkEcpmValid(ad, ecpm)) {
                                applyEcpm(ad, ecpm)
                                callback.onSuccess(GdtWaterfallRewardTaskResult.createForVideo(insertedPos, rewardVideoAd, ad))
                                // The serve event is tracked only when an AdInfo exists; the
                                // success callback has already fired without it.
                                ad?.let {
                                    val map = HashMap<String, String>()
                                    map["ad_source"] = it.adSource.toString()
                                    map["slotId"] = it.slotId
                                    map["req_uid"] = it.reqUid
                                    map["adCategory"] = it.category
                                    map["location"] = it.location
                                    map["req_id"] = it.localReqId
                                    map[""] = AdTrackerUtil.buildServeReport(it)
                                    AdTracker.trackEvent(
                                        "",
                                        map
                                    )
                                }
                            } else {
                                // price below the floor
                                callback.onFail(GdtWaterfallRewardTaskResult.createFailed(insertedPos, ad, 1357000, "${ecpm}"))
                                ad?.let {
                                    val map = HashMap<String, String>()
                                    map["ad_source"] = it.adSource.toString()
                                    map["slotId"] = it.slotId
                                    map["adCategory"] = it.category
                                    map["location"] = it.location
                                    map["req_id"] = it.localReqId
                                    map["req_uid"] = it.reqUid
                                    map[""] = AdTrackerUtil.buildServerErrorReport(
                                        1357002,
                                        "",
                                        it
                                    )
                                    AdTracker.trackEvent(
                                        "",
                                        map
                                    )
                                }
                            }
                        }

                        override fun onADShow() {
                            logger.info(AdType.GDT, tag, "")
                            // Reports the show event as an issue record with the ad's category,
                            // location, source and request uid, using -1 for the source when ad is
                            // null.
                            IssueTracker.report(Issue.PostRewardAdIssueSuccess5, JSONObject().apply {
                                put("adCategory", ad?.category)
                                put("location", ad?.location)
                                put("ad_source", ad?.adSource ?: -1)
                                put("ad_type", "")
                                put("req_uid", ad?.reqUid)
                            }.toString())
                        }

                        override fun onADExpose() {
                            logger.info(AdType.GDT, tag, "onADExpose")
                            ad?.let {
                                // The ad is marked exposed before the show report is built and
                                // tracked.
                                it.markExposed()
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["adCategory"] = it.category
                                map["req_uid"] = it.reqUid
                                map["location"] = it.location
                                map["req_id"] = it.localReqId
                                map[""] = AdTrackerUtil.buildShowReport(it)
                                AdTracker.trackEvent("", map)
                                AdCoreLog.report(
                                    AdModuleType.Reward,
                                    it.category + "-" + it.location,
                                    AdEventType.Exposure,
                                    "${it.localReqId}",
                                    200,
                                    "广告曝光成功",
                                    "${it.adId}"
                                )
                            }
                        }

                        override fun onADClose() {
                            logger.info(AdType.GDT, tag, "")
                            // The close broadcast carries whether onReward ran before the close. A
                            // user who closes early sends false.
                            BroadCastHelper.getInstance().sendBroadcast(Intent("com.lofter.android.ylh.reward.onClose").apply {
                                putExtra(
                                    "isOnRewardCalledWhenClose",
                                    rewarded
                                )
                            })
                        }

                        override fun onADClick() {
                            logger.info(AdType.GDT, tag, "")
                            ad?.let {
                                // Makes the ad unclickable on the first click, before the click
                                // tracking and the separate click report task start.
                                it.setClickable(false)
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["req_uid"] = it.reqUid
                                map["adCategory"] = it.category
                                map["location"] = it.location
                                map["req_id"] = it.localReqId
                                map[""] = AdTrackerUtil.buildTrackingReport(it)
                                AdTracker.trackEvent(
                                    "",
                                    map
                                )
                                AdCoreLog.report(
                                    AdModuleType.Reward,
                                    it.category + "-" + it.location,
                                    AdEventType.Click,
                                    "${it.localReqId}",
                                    200,
                                    "广告点击成功",
                                    "${it.adId}"
                                )
                                ClickReportTask(
                                    it,
                                    context,
                                    AdMonitorParam.newClickBuilder().build(),
                                    AdType.GDT,
                                    mapOf(
                                        "adTypeName" to AdType.GDT.typeName,
                                        "adInfo" to it.adInfoToJson().toString(),
                                        "requestId" to nullToEmpty(rewardVideoAd?.extraInfo?.get("request_id")?.toString())
                                    )
                                ).start()
                            }
                        }

                        override fun onVideoCached() {
                            logger.info(AdType.GDT, tag, "onVideoCached")
                        }

                        override fun onVideoComplete() {
                            logger.info(AdType.GDT, tag, "onVideoComplete")
                        }

                        override fun onError(adError: AdError?) {
                            logger.error(
                                AdType.GDT,
                                tag,
                                "onError code:${adError?.getErrorCode()} msg:${adError?.getErrorMsg()}"
                            )
                            // A null adError gives code -1, and the message is prefixed with
                            // "SdkInternal:" to mark it as an SDK error.
                            callback.onFail(GdtWaterfallRewardTaskResult.createFailed(insertedPos, ad, adError?.getErrorCode()?:-1, "SdkInternal:${adError?.getErrorMsg()}"))
                            ad?.let {
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["adCategory"] = it.category
                                map["location"] = it.location
                                map["req_id"] = it.localReqId
                                map["req_uid"] = it.reqUid
                                // Error tracking uses the fixed code 1357002 whatever code the SDK
                                // returned. The SDK code goes only to the callback and the log.
                                map[""] = AdTrackerUtil.buildServerErrorReport(
                                    1357002,
                                    "",
                                    it
                                )
                                AdTracker.trackEvent(
                                    "",
                                    map
                                )
                            }
                            // Only SDK codes 5002 and 5003 also raise the PostRewardAdIssueFail101
                            // issue. Other codes are just logged, failed and tracked.
                            if(adError?.getErrorCode() == 5003 || adError?.getErrorCode() == 5002) {
                                IssueTracker.report(Issue.PostRewardAdIssueFail101, JSONObject().apply {
                                    put("adCategory", ad?.category)
                                    put("location", ad?.location)
                                    put("ad_source", ad?.adSource ?: -1)
                                    put("ad_type", "")
                                    put("req_uid", ad?.reqUid)
                                }.toString())
                            }
                        }

                        override fun onReward(map: Map<String, Any?>?) {
                            logger.info(AdType.GDT, tag, "onReward $map")
                            // Set first, so a close that follows sees the reward as granted even
                            // if a later step in this method throws.
                            rewarded = true
                            val trackMap = HashMap<String, String>()
                            // Unlike the other fields, a null ad gives the string "null" here
                            // instead of an empty string.
                            trackMap["ad_source"] = ad?.adSource.toString()
                            trackMap["slotId"] = ad?.slotId ?: ""
                            trackMap["req_uid"] = ad?.reqUid ?: ""
                            trackMap["adCategory"] = ad?.category ?: ""
                            trackMap["location"] = ad?.location ?: ""
                            trackMap["req_id"] = ad?.localReqId ?: ""
                            trackMap[""] = ""
                            AdTracker.trackEvent("", trackMap)
                            AdCoreLog.report(AdModuleType.Reward, ad?.category + "-" + ad?.location, AdEventType.Reward, "${ad?.localReqId}", 200, "奖励条件达成", "${ad?.adId}")
                            // The reward status is updated on the AdInfo before the
                            // exchange-reward broadcast goes out.
                            ad?.setRewardStatus(0)
                            BroadCastHelper.getInstance().sendBroadcast(Intent("com.netease.yq.common.adsdk.ylh.reward.onExchangeReward"))
                        }
                    }, false)
                    // The let block runs only if construction succeeded. It attaches the feedback
                    // listener and verification options before loadAD, so both are in place for
                    // the request.
                    rewardVideoAd?.let {
                        it.setNegativeFeedbackListener {
                            logger.info(AdType.GDT, tag, "onComplainSuccess")
                        }
                        // The custom data is the JSON text of reqParam, for example extra plus
                        // slotId, bidPrice, bidFactor and channel 1, or an empty string when extra
                        // was null.
                        it.setServerSideVerificationOptions(ServerSideVerificationOptions.Builder().setCustomData(reqParam?.let { it.toString() }?:"").build())
                        // Only starts the request. Success, price rejection and errors all come
                        // back later through the listener above.
                        it.loadAD()
                    }
                }, callback, tag
            )
        }
    }

    /**
     * Runs gdtAdLoader only once the SDK is ready: at once if it is already initialised, otherwise
     * after an init with the application context reports success. A failed init, whether reported
     * through the init callback or thrown while init is called, fails the task with code 1357006,
     * and the loader never runs.
     */
    private fun runIfInitialized(gdtAdLoader: () -> Unit, callback: Task.Callback, tag: String) {
        if (GdtAdManager.isSdkReady()) {
            gdtAdLoader.invoke()
        } else {
            try {
                // When the init callback runs depends on GdtAdManager. The loader's own
                // main-thread post does not cover code started from it.
                GdtAdManager.init(
                    ContextHelper.getApplication()
                ) { succSdkInit ->
                    if (succSdkInit) {
                        gdtAdLoader.invoke()
                    } else {
                        callback.onFail(GdtWaterfallRewardTaskResult.createFailed(insertedPos, ad, 1357006, null))
                    }
                }
            } catch (exception: Exception) {
                logger.error(
                    AdType.GDT,
                    tag,
                    "slotId:$slotId initException:$exception"
                )
                // SDK initialisation threw
                val result = GdtWaterfallRewardTaskResult.createFailed(
                    insertedPos,
                    ad,
                    1357006,
                    null
                )
                callback.onFail(result)
            }
        }
    }

    companion object
}
