/*
 * Loads a GDT unified interstitial ad in full-screen mode for one waterfall slot and reports the
 * result through a Task.Callback. execute checks the slot id, then on the main thread makes sure
 * the GDT SDK is ready before calling loadAd. loadAd builds the UnifiedInterstitialAD with a
 * listener, attaches server-side verification data built from extra, and starts the load. The
 * listener's onADReceive checks validity and ecpm before reporting success, and the later
 * exposure, click, reward and close events are tracked and broadcast. The rewarded flag is shared
 * between the reward listener and onADClosed, so the close broadcast can say whether a reward
 * fired.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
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
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.system.BroadCastHelper
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
import com.qq.e.comm.util.AdError
import org.json.JSONObject

/**
 * A single-slot waterfall task. slotId selects the GDT placement, and extra is optional JSON that
 * is copied, enriched and sent as server-side verification custom data. The remaining arguments
 * pass straight to Task.
 */
class GdtWaterfallInterstitialTask(context: Context, category: String?,
                                insertedPos: Int,
                                ad: AdInfo?,
                                private val slotId: String?,
                                logger: PageWork.Logger,
                                private val extra: JSONObject?,
) :
    Task(context, category, insertedPos, ad, logger) {

    /**
     * Set to true only by the reward listener and read by onADClosed. It is never reset, so once a
     * reward fires, every later close of this task reports true.
     */
    private var rewarded = false

    /**
     * Assigned in loadAd before loadFullScreenAD is called, so it is already set when the listener
     * callbacks read it. onADReceive returns early if it is still null.
     */
    private var interstitialAd: UnifiedInterstitialAD? = null

    /**
     * Bound to the main looper so that SDK initialisation and ad creation in execute run on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Fails fast for a missing slot, otherwise defers the rest to the main thread. Apart from the
     * empty-slot case, the callback is invoked later, from the listener or the init result.
     */
    override fun execute(callback: Task.Callback) {
        // Tag used for every log line of this task; for example, category "feed" gives
        // "GdtWaterfallInterstitialTask-feed".
        val compositionId = "GdtWaterfallInterstitialTask-${getCategory()}"

        // Null or empty slot ids fail with 1357001 synchronously on the caller's thread, before
        // anything is posted.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                GdtWaterfallInterstitialTaskResult.createError(
                    getInsertedPos(), getAdInfo(), 1357001, null
                )
            )
            return
        }

        getLogger().info(AdType.GDT, compositionId, "slotId:" + slotId + " initialized:" + GdtAdManager.isSdkReady())

        // Everything from here on runs after execute has returned.
        handler.post {
            // The label lets the catch block leave the block with return@initAndLoad.
            run initAndLoad@{
                // If the SDK is already initialised, loading starts at once. Otherwise init runs
                // first and loadAd is called only from its success branch.
                if (GdtAdManager.isSdkReady()) {
                    loadAd(compositionId, callback)
                } else {
                    try {
                        // Init is given the application context rather than the task context. An
                        // unsuccessful init result is reported as 1357006.
                        GdtAdManager.init(ContextHelper.getApplication()) { success ->
                            if (success) {
                                loadAd(compositionId, callback)
                            } else {
                                callback.onFailure(
                                    GdtWaterfallInterstitialTaskResult.createError(
                                        getInsertedPos(), getAdInfo(), 1357006, null
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // An exception thrown by init is logged and then mapped to the same
                        // 1357006 code as a failed init result.
                        getLogger().error(AdType.GDT, compositionId, "slotId:" + slotId + " initException:" + e)
                        callback.onFailure(
                            GdtWaterfallInterstitialTaskResult.createError(
                                getInsertedPos(), getAdInfo(), 1357006, null
                            )
                        )
                        return@initAndLoad
                    }
                }
            }
        }

    }

    /**
     * Creates the ad object and wires every listener before loading. The listener is the only
     * route to success; a context that is not an Activity fails with 1357007.
     */
    private fun loadAd(compositionId: String, callback: Task.Callback) {
        // Stays null when extra is null, and in that case the verification custom data becomes an
        // empty string.
        var ext:JSONObject? = null
        extra?.apply{
            // Copies extra by re-parsing its text, so the puts below go to a new object and leave
            // the constructor's JSON unchanged.
            val json = JSONObject(this.toString())
            json.put("slotId",slotId)
            json.put("bidPrice",getAdInfo()?.getBidPrice())
            json.put("bidFactor",getAdInfo()?.getBidFactor())
            // channel is always written as 1, alongside the slot and the ad info's bid price and
            // factor.
            json.put("channel",1)
            ext = json
        }

        getContext().apply {
            // A UnifiedInterstitialAD is only created from an Activity context; any other context
            // goes to the 1357007 failure below.
            if (this is Activity) {

                // The third constructor argument is passed as null.
                interstitialAd = UnifiedInterstitialAD(this, slotId, object : UnifiedInterstitialADListener {
                    override fun onADReceive() {
                        val iAD = interstitialAd ?: return
                        getLogger().info(
                            AdType.GDT, compositionId,
                            "onADReceive valid:" + iAD.isValid() + "type:" +iAD.adPatternType + " price:" + getAdInfo()?.getBidPrice() + " ecpmLevel:" + iAD.ecpmLevel + " ecpm:" + iAD.ecpm + " duration:" + iAD.videoDuration
                        )

                        // The SDK's ecpm for this fill is used both for the validity check and for
                        // applyEcpm.
                        val bidEcpm = iAD.ecpm

                        // A fill is rejected if the SDK marks it invalid or if checkEcpmValid
                        // refuses its ecpm for this ad info. The callback gets 1357010, while the
                        // tracked ad-77 event carries the same 1357002 server error report that
                        // onNoAD uses.
                        if (!iAD.isValid || !checkEcpmValid(getAdInfo(), bidEcpm)) {
                            callback.onFailure(
                                GdtWaterfallInterstitialTaskResult.createError(
                                    getInsertedPos(), getAdInfo(), 1357010, ""
                                )
                            )
                            getAdInfo()?.apply {
                                val map = HashMap<String, String>()
                                map["ad_source"] = getAdSource().toString()
                                map["slotId"] = getSlotId()
                                map["adCategory"] = getCategory()
                                map["location"] = getLocation()
                                map["req_id"] = getLocalReqId()
                                map["req_uid"] = getReqUid()
                                map["ext"] = AdTrackerUtil.buildServerErrorReport(1357002, "", this)
                                com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-77", map)
                            }
                            return
                        } else {
                            // Writes the accepted ecpm into the ad info before success is
                            // reported, so the caller sees the updated value.
                            applyEcpm(getAdInfo(), bidEcpm)
                        }

                        // Video interstitials autoplay muted. The media listener below only logs
                        // and never touches the callback.
                        iAD.setVideoOption(VideoOption.Builder().setAutoPlayMuted(true).build())
                        iAD.setMediaListener(object : UnifiedInterstitialMediaListener {
                            override fun onVideoInit() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoInit")
                            }

                            override fun onVideoLoading() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoLoading")
                            }

                            override fun onVideoReady(videoDuration: Long) {
                                getLogger().info(
                                    AdType.GDT,
                                    compositionId,
                                    "onVideoReady duration:" + videoDuration
                                )
                            }

                            override fun onVideoStart() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoStart")
                            }

                            override fun onVideoPause() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoPause")
                            }

                            override fun onVideoComplete() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoComplete")
                            }

                            override fun onVideoError(adError: AdError?) {
                                getLogger().info(
                                    AdType.GDT,
                                    compositionId,
                                    "onVideoError code:" + adError?.errorCode + " msg:" + adError?.errorMsg
                                )
                            }

                            override fun onVideoPageOpen() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoPageOpen")
                            }

                            override fun onVideoPageClose() {
                                getLogger().info(AdType.GDT, compositionId, "onVideoPageClose")
                            }
                        })
                        // Runs when the SDK signals a reward. rewarded is set even without ad
                        // info, but tracking, the reward report, setRewardStatus(0) and the
                        // exchange broadcast all need a non-null ad info.
                        iAD.setRewardListener { map ->
                            getLogger().info(AdType.GDT, compositionId, "onReward $map")
                            // Read later by onADClosed for its isOnRewardCalledWhenClose extra.
                            rewarded = true
                            val ad = getAdInfo()
                            ad?.apply {
                                val map = HashMap<String, String>()
                                map["ad_source"] = getAdSource().toString()
                                map["slotId"] = getSlotId()
                                map["req_uid"] = getReqUid()
                                map["adCategory"] = getCategory()
                                map["location"] = getLocation()
                                map["req_id"] = getLocalReqId()
                                map["ext"] = ""
                                com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-89", map)
                                AdCoreLog.report(
                                    AdModuleType.Reward,
                                    getCategory() + "-" + getLocation(),
                                    AdEventType.Reward,
                                    getLocalReqId().toString(),
                                    200,
                                    "奖励条件达成",
                                    getAdId().toString()
                                )
                                //给予奖励
                                setRewardStatus(0)
                                // Tells other components that the reward condition has been met.
                                BroadCastHelper.getInstance()
                                    .sendBroadcast(Intent("com.netease.yq.common.adsdk.ylh.reward.onExchangeReward"))
                            }
                        }
                        // Success hands over iAD itself, so the caller holds the loaded ad. The
                        // ad-66 serve event is tracked only after the callback has returned.
                        callback.onSuccess(GdtWaterfallInterstitialTaskResult.createSuccess(getInsertedPos(), iAD, getAdInfo()))
                        getAdInfo()?.apply {
                            val map = HashMap<String, String>()
                            map["ad_source"] = getAdSource().toString()
                            map["slotId"] = getSlotId()
                            map["req_uid"] = getReqUid()
                            map["adCategory"] = getCategory()
                            map["location"] = getLocation()
                            map["req_id"] = getLocalReqId()
                            map["ext"] = AdTrackerUtil.buildServeReport(this)
                            com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-66", map)
                        }

                    }

                    // Fires when the ad is shown. The broadcast at the end is sent even when there
                    // is no ad info.
                    override fun onADExposure() {
                        getLogger().info(AdType.GDT, compositionId, "onADExposure")
                        getAdInfo()?.apply {
                            // The stored bid price is parsed and truncated to Int, and that value
                            // is passed to setBidECPM as the expected charge.
                            val fixedEcpm = AdInfoConvertTools.parsePrice(getBidPrice()).toInt()
                            getLogger().info(AdType.GDT, compositionId, "期望扣费:$fixedEcpm")
                            interstitialAd?.setBidECPM(fixedEcpm)

                            // Marks this ad info as exposed before the ad-82 show event and the
                            // exposure report.
                            markExposed()

                            val map = HashMap<String, String>()
                            map["ad_source"] = getAdSource().toString()
                            map["slotId"] = getSlotId()
                            map["req_uid"] = getReqUid()
                            map["adCategory"] = getCategory()
                            map["location"] = getLocation()
                            map["req_id"] = getLocalReqId()
                            map["ext"] = AdTrackerUtil.buildShowReport(this)
                            com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-82", map)
                            AdCoreLog.report(
                                AdModuleType.Reward,
                                getCategory() + "-" +getLocation(),
                                AdEventType.Exposure,
                                getLocalReqId().toString(),
                                200,
                                "广告曝光成功",
                                getAdId().toString()
                            )
                        }
                        AdLog.info(compositionId,"优量汇wf插屏曝光")
                        // Exposure broadcast for listeners outside this task; it is sent on every
                        // exposure callback.
                        BroadCastHelper.getInstance().sendBroadcast(Intent("com.lofter.android.ylh.interstitial.onExposure"))
                    }

                    // Every click clears the first-click flag, tracks ad-83, reports a Click event
                    // and sends a click monitor report.
                    override fun onADClicked() {
                        getLogger().info(AdType.GDT, compositionId, "onADClicked")
                        getAdInfo()?.apply {
                            setFirstClick(false)
                            val map = HashMap<String, String>()
                            map["ad_source"] = getAdSource().toString()
                            map["slotId"] = getSlotId()
                            map["req_uid"] = getReqUid()
                            map["adCategory"] = getCategory()
                            map["location"] = getLocation()
                            map["req_id"] = getLocalReqId()
                            map["ext"] = AdTrackerUtil.buildTrackingReport(this)
                            com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-83", map)
                            AdCoreLog.report(
                                AdModuleType.Reward,
                                getCategory() + "-" +getLocation(),
                                AdEventType.Click,
                                getLocalReqId().toString(),
                                200,
                                "广告点击成功",
                                getAdId().toString()
                            )
                            val reportParam = AdMonitorParam.newClickBuilder().build()
                            // Reads the SDK's request_id from extraInfo. A missing map or key
                            // yields null, which nullToEmpty passes on as an empty value.
                            val customMassage = interstitialAd?.extraInfo?.get("request_id")?.toString()
                            // ClickReporter gets the ad info, the task context, a click monitor
                            // param and extra fields: the ad type name, the ad info as JSON text,
                            // and the request id.
                            ClickReporter(
                                this, this@GdtWaterfallInterstitialTask.getContext(), reportParam, AdType.GDT, mapOf(
                                    "adTypeName" to AdType.GDT.typeName,
                                    "adInfo" to this.adInfoToJson().toString(),
                                    "requestId" to customMassage.nullToEmpty()
                                )
                            ).report()
                        }
                    }

                    override fun onADLeftApplication() {
                        getLogger().info(AdType.GDT, compositionId, "onADLeftApplication")
                    }

                    override fun onADOpened() {
                        getLogger().info(AdType.GDT, compositionId, "onADOpened")
                    }

                    // The close broadcast carries rewarded, so listeners can tell whether a reward
                    // fired before the close.
                    override fun onADClosed() {
                        getLogger().info(AdType.GDT, compositionId, "onADClosed")
                        BroadCastHelper.getInstance().sendBroadcast(Intent("com.lofter.android.ylh.interstitial.onClose").apply {
                            putExtra("isOnRewardCalledWhenClose", rewarded)
                        })
                    }

                    // The SDK had no fill. A null adError becomes code -1 and the message
                    // "SdkInternal:null", because Kotlin string concatenation renders null as
                    // "null".
                    override fun onNoAD(adError: AdError?) {
                        getLogger().info(AdType.GDT, compositionId, "onNoAd")
                        callback.onFailure(
                            GdtWaterfallInterstitialTaskResult.createError(
                                getInsertedPos(),
                                getAdInfo(),
                                adError?.errorCode ?: -1,
                                "SdkInternal:" + adError?.errorMsg
                            )
                        )
                        // Tracked as ad-77 with server error code 1357002, the same report the
                        // invalid-fill branch sends.
                        getAdInfo()?.apply {
                            val map = HashMap<String, String>()
                            map["ad_source"] = getAdSource().toString()
                            map["slotId"] = getSlotId()
                            map["adCategory"] = getCategory()
                            map["location"] = getLocation()
                            map["req_id"] = getLocalReqId()
                            map["req_uid"] = getReqUid()
                            map["ext"] = AdTrackerUtil.buildServerErrorReport(1357002, "", this)
                            com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-77", map)
                        }
                    }

                    // The render and cache callbacks only log. A render failure does not trigger
                    // callback.onFailure.
                    override fun onRenderSuccess() {
                        getLogger().info(AdType.GDT, compositionId, "onADRenderSuccess")
                    }

                    override fun onRenderFail() {
                        getLogger().info(AdType.GDT, compositionId, "onADRenderFail")
                    }

                    override fun onVideoCached() {
                        getLogger().info(AdType.GDT, compositionId, "onVideoCached")
                    }
                }, null)

                // Sets the negative-feedback listener and the verification data before
                // loadFullScreenAD, so they are in place before the load starts.
                interstitialAd?.apply {
                    setNegativeFeedbackListener { onComplain(compositionId) }
                    setServerSideVerificationOptions(
                        ServerSideVerificationOptions.Builder().setCustomData((ext?.toString() ?: "")).build())
                    loadFullScreenAD()
                }
            } else {
                callback.onFailure(
                    GdtWaterfallInterstitialTaskResult.createError(
                        getInsertedPos(), getAdInfo(), 1357007, null
                    )
                )
            }
        }
    }

    /**
     * The complaint handler only logs.
     */
    private fun onComplain(compositionId: String) {
        getLogger().info(AdType.GDT, compositionId, "onComplainSuccess")
    }

    override fun getTaskName(): String {
        return "GdtWaterfallInterstitialTask"
    }

    /**
     * Falls back to -1 when the task has no ad info.
     */
    override fun getAdSource(): Int {
        return getAdInfo()?.getAdSource() ?: -1
    }

    companion object
}
