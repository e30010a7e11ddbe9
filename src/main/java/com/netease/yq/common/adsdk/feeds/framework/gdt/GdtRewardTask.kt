/*
 * Loads one rewarded video ad for a slot and reports the outcome through Task.Callback. execute
 * checks the slot id and then posts to the main looper. There it builds a loader closure that
 * creates RewardVideoAD with a listener, attaches server-side verification data and calls loadAD.
 * The closure runs at once if the SDK reports ready, otherwise from GdtAdManager.init's callback.
 * After that the listener drives everything: onADLoad checks the ecpm and passes the ad to the
 * callback on success, onError fails the task, and the show, expose, reward, click and close
 * events send tracking, logging and broadcasts. rewardVideoAd and rewardGranted are state shared
 * between the loader and these later callbacks.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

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
import com.netease.yq.common.adsdk.feeds.framework.ext.setGdtBidEcpm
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
 * 广点通 激励广告获取任务。
 * 使用 RewardVideoAD 加载广告
 */
class GdtRewardTask(context: Context,
                    category: String?,
                    insertedPos: Int,
                    ad: AdInfo?,
                    private val slotId: String?,
                    logger: PageWork.Logger,
                    private val extraParams: JSONObject?
) : Task(context, category, insertedPos, ad, logger){

    /**
     * Assigned only inside the loader closure, before loadAD is called; onADLoad and the calls
     * after construction read it with !!, so the assignment has to come before loadAD.
     */
    private var rewardVideoAd: RewardVideoAD? = null
    /**
     * Starts false and is set only in onReward; onADClose sends it as the
     * isOnRewardCalledWhenClose extra. Nothing resets it, so once a reward fires, every later
     * close from this task reports true.
     */
    private var rewardGranted = false
    /**
     * Bound to the main looper, so RewardVideoAD is always created and loaded on the main thread,
     * whatever thread calls execute.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A missing slot id fails before anything is posted; otherwise execute returns at once and the
     * result arrives later through the listener or the init callback, on the main thread.
     */
    override fun execute(callback: Task.Callback) {
        // Built from the category, so a category of "feed" gives "GdtRewardTask-feed"; every log
        // line of this task, including the listener callbacks and handleComplain, uses it.
        val tag = "GdtRewardTask-${getCategory()}"

        // 校验 slotId
        if (slotId.isNullOrEmpty()) {
            // Both a null and an empty slot id end here with code 1357001, and the failure is
            // delivered on the caller's thread, not the main thread.
            callback.onFailure(GdtRewardTaskResult.createFailure(
                getInsertedPos(), getAd(), 1357001, null
            ))
            return
        }

        // Readiness is logged at call time only; whether to load or initialize first is decided
        // again inside the posted block.
        getLogger().info(AdType.GDT, tag, "slotId:${this.slotId} initialized:${GdtAdManager.isSdkReady()}")

        // 在主线程中，确保 SDK 初始化完成后再加载广告
        mainHandler.post {
            // Kept as a closure so the same load steps can run either directly or later from the
            // init callback.
            val adLoader = {
                val extInfo = extraParams?.let { JSONObject(it.toString()).apply {
                    put("slotId", this@GdtRewardTask.slotId)
                    put("bidPrice", getAd()?.bidPrice)
                    put("bidFactor", getAd()?.bidFactor)
                    put("channel", 1)

                } }
                rewardVideoAd = RewardVideoAD(getContext(),
                    this@GdtRewardTask.slotId,
                    object : RewardVideoADListener {

                        override fun onADLoad() {
                            // Runs before the ecpm is read and checked below.
                            setGdtBidEcpm(rewardVideoAd, getAd())
                            // Used only for the log line: 0 maps to VIDEO, 1 maps to PAGE, and any
                            // other value maps to an empty string.
                            val type = when (rewardVideoAd!!.rewardAdType) {
                                0 -> {
                                    //视频类广告
                                    "VIDEO"
                                }
                                1 -> {
                                    //图文类广告
                                    "PAGE"
                                }
                                else -> {
                                    ""
                                }
                            }
                            // Falls back to 0 when the ad object or its ecpm is missing, and that
                            // 0 is still passed to checkEcpmValid.
                            val ecpm = rewardVideoAd?.ecpm ?: 0
                            getLogger().info(
                                AdType.GDT,
                                tag,
                                "onAdLoad type:${type} price:${getAd()?.bidPrice}" +
                                        "${rewardVideoAd?.ecpmLevel}${ecpm} " +
                                        "duration:${rewardVideoAd?.videoDuration}"
                            )
                            // Only an ecpm that passes checkEcpmValid leads to success. applyEcpm
                            // runs before the result is built, and fill tracking runs only after
                            // the callback, and only when an AdInfo exists.
                            if (checkEcpmValid(getAd(), ecpm)) {
                                applyEcpm(getAd(), ecpm)
                                callback.onSuccess(GdtRewardTaskResult.createForRewardVideo(
                                    getInsertedPos(),
                                    rewardVideoAd!!,
                                    getAd()
                                ))
                                getAd()?.also {
                                    // 事件埋点：广告填充
                                    val extraInfo = hashMapOf<String, String>(
                                        "ad_source" to it.adSource.toString(),
                                        "slotId" to it.slotId,
                                        "req_uid" to it.reqUid,
                                        "adCategory" to it.category,
                                        "location" to it.location,
                                        "req_id" to it.localReqId)
                                    // The serve report from AdTrackerUtil is added to the six
                                    // identifying fields above.
                                    extraInfo[""] = AdTrackerUtil.buildServeReport(it)
                                    AdTracker.trackEvent("", extraInfo)
                                }
                            }else {
                                // A rejected ecpm fails with code 1357000, and the ecpm is the
                                // message text, so an ecpm of 0 gives the message "0". The
                                // tracking below records code 1357002 instead.
                                callback.onFailure(
                                    GdtRewardTaskResult.createFailure(
                                        getInsertedPos(),
                                        getAd(),
                                        1357000,
                                        "$ecpm"
                                    )
                                )
                                getAd()?.also {
                                    // 事件埋点：广告加载失败
                                    val extraInfo = hashMapOf<String, String>(
                                        "ad_source" to it.adSource.toString(),
                                        "slotId" to it.slotId,
                                        "adCategory" to it.category,
                                        "location" to it.location,
                                        "req_id" to it.localReqId,
                                        "req_uid" to it.reqUid)
                                    extraInfo[""] = AdTrackerUtil.buildServerErrorReport(1357002, "", it)
                                    AdTracker.trackEvent("", extraInfo)
                                }
                            }
                        }
                        // Only logs; caching has no effect on the callback or state.
                        override fun onVideoCached() {
                            getLogger().info(AdType.GDT, tag, "onVideoCached")
                        }
                        // Reports PostRewardAdIssueSuccess5 with category, location and req_uid,
                        // and with ad_source set to -1 when there is no AdInfo.
                        override fun onADShow() {
                            getLogger().info(AdType.GDT, tag, "")
                            IssueTracker.report(
                                Issue.PostRewardAdIssueSuccess5, JSONObject().apply {
                                    put("adCategory", getAd()?.category)
                                    put("location", getAd()?.location)
                                    put("ad_source", getAd()?.adSource?:-1)
                                    put("ad_type", "")
                                    put("req_uid", getAd()?.reqUid)
                                }.toString()
                            )
                        }

                        // markExposed is called before the exposure is tracked and logged to
                        // AdCoreLog with status 200 and the ad's ecpm as text; nothing happens
                        // beyond the log line when there is no AdInfo.
                        override fun onADExpose() {
                            getLogger().info(AdType.GDT, tag, "onADExpose")
                            getAd()?.apply {
                                // 事件埋点：广告曝光
                                markExposed()
                                val extraInfo = hashMapOf<String, String>(
                                    "ad_source" to adSource.toString(),
                                    "slotId" to slotId,
                                    "req_uid" to reqUid,
                                    "adCategory" to category,
                                    "location" to location,
                                    "req_id" to localReqId)
                                extraInfo[""] = AdTrackerUtil.buildShowReport(this)
                                AdTracker.trackEvent("", extraInfo)
                                AdCoreLog.report(AdModuleType.Reward,category + "-" + location, AdEventType.Exposure,localReqId.toString(), 200, "广告曝光成功", ecpm.toString())
                            }
                        }
                        // Unlike the other callbacks, the tracking here runs even without an
                        // AdInfo: string fields fall back through orEmpty, while
                        // adSource.toString() on null gives "null".
                        override fun onReward(map: MutableMap<String, Any>?) {
                            getLogger().info(AdType.GDT, tag, "onReward $map")
                            rewardGranted = true

                            // 事件埋点：广告奖励
                            val extraInfo = hashMapOf<String, String>(
                                "ad_source" to getAd()?.adSource.toString(),
                                "slotId" to getAd()?.slotId.orEmpty(),
                                "req_uid" to getAd()?.reqUid.orEmpty(),
                                "adCategory" to getAd()?.category.orEmpty(),
                                "location" to getAd()?.location.orEmpty(),
                                "req_id" to getAd()?.localReqId.orEmpty())
                            extraInfo[""] = ""
                            AdTracker.trackEvent("", extraInfo)
                            // Joined with "" + and "-", so a missing AdInfo gives the key
                            // "null-null".
                            AdCoreLog.report(AdModuleType.Reward,"" + getAd()?.category + "-" + getAd()?.location, AdEventType.Reward,getAd()?.localReqId.toString(), 200, "广告奖励达成", getAd()?.ecpm.toString())
                            // The reward state is set to 0 before the reward broadcast goes out,
                            // so receivers of the broadcast act after the AdInfo is updated.
                            getAd()?.also { it.setRewardState(0) }
                            BroadCastHelper.getInstance().sendBroadcast(Intent("com.netease.yq.common.adsdk.ylh.reward.onExchangeReward"))
                        }
                        // Does nothing beyond the log when there is no AdInfo; otherwise
                        // clickHandled is reset to false and tracking is sent before AdClickTask
                        // runs.
                        override fun onADClick() {
                            getLogger().info(AdType.GDT, tag, "")
                            getAd()?.also { ad ->
                                ad.clickHandled = false
                                // 事件埋点：广告点击
                                val extraInfo = hashMapOf<String, String>(
                                    "ad_source" to ad.adSource.toString(),
                                    "slotId" to ad.slotId,
                                    "req_uid" to ad.reqUid,
                                    "adCategory" to ad.category,
                                    "location" to ad.location,
                                    "req_id" to ad.localReqId
                                )
                                extraInfo[""] = AdTrackerUtil.buildTrackingReport(ad)
                                AdTracker.trackEvent("", extraInfo)
                                AdCoreLog.report(AdModuleType.Reward,"" + ad.category + "-" + ad.location, AdEventType.Click, ad.localReqId.toString(), 200, "广告点击成功", ad.ecpm.toString())

                                // Runs with a fresh click monitor param and a map holding the
                                // display name, the ad as JSON and the SDK's request_id. The
                                // request_id goes through nullToEmpty when the SDK's extraInfo or
                                // its entry is missing.
                                AdClickTask(
                                    ad,
                                    getContext(),
                                    AdMonitorParam.newClickBuilder().build(),
                                    AdType.GDT,
                                    mapOf(
                                        "adTypeName" to AdType.GDT.displayName,
                                        "adInfo" to ad.adInfoToJson().toString(),
                                        "requestId" to nullToEmpty(rewardVideoAd?.extraInfo?.get("request_id")?.toString())
                                    )
                                ).run()
                            }
                        }
                        // Only logs; the reward itself is marked in onReward.
                        override fun onVideoComplete() {
                            getLogger().info(AdType.GDT, tag, "onVideoComplete")
                        }
                        // Sends the close broadcast with rewardGranted, so a receiver can tell
                        // whether onReward fired before the ad closed.
                        override fun onADClose() {
                            getLogger().info(AdType.GDT, tag, "")
                            BroadCastHelper.getInstance().sendBroadcast(Intent("com.lofter.android.ylh.reward.onClose").apply { putExtra("isOnRewardCalledWhenClose", rewardGranted) })
                        }
                        // A null error fails with code -1; otherwise the SDK code is kept and the
                        // message gets the prefix "SdkInternal:", so code 5002 with message "abc"
                        // gives "SdkInternal:abc".
                        override fun onError(error: AdError?) {
                            getLogger().error(
                                AdType.GDT,
                                tag,
                                "onError code:${error?.errorCode} msg:${error?.errorMsg}"
                            )
                            callback.onFailure(
                                GdtRewardTaskResult.createFailure(
                                    getInsertedPos(),
                                    getAd(),
                                    error?.errorCode ?: -1,
                                    "SdkInternal:${error?.errorMsg}"
                                )
                            )
                            getAd()?.also {
                                // 事件埋点：广告加载失败
                                val extraInfo = hashMapOf<String, String>(
                                    "ad_source" to it.adSource.toString(),
                                    "slotId" to it.slotId,
                                    "adCategory" to it.category,
                                    "location" to it.location,
                                    "req_id" to it.localReqId,
                                    "req_uid" to it.reqUid)
                                // Tracking records 1357002 whatever the SDK code was.
                                extraInfo[""] = AdTrackerUtil.buildServerErrorReport(1357002, "", it)
                                AdTracker.trackEvent("", extraInfo)
                            }
                            // Only codes 5002 and 5003 also report PostRewardAdIssueFail101; other
                            // codes are only logged, passed to the callback and tracked.
                            if (error?.errorCode == 5003 || error?.errorCode == 5002) {
                                IssueTracker.report(
                                    Issue.PostRewardAdIssueFail101,
                                    JSONObject().apply {
                                        put("adCategory", getAd()?.category)
                                        put("location", getAd()?.location)
                                        put("ad_source", getAd()?.adSource ?: -1)
                                        put("ad_type", "")
                                        put("req_uid", getAd()?.reqUid)
                                    }.toString()
                                )
                            }
                        }
                    },
                    false,
                    getAd()?.userId
                )
                rewardVideoAd!!.setNegativeFeedbackListener { handleComplain(tag) }
                rewardVideoAd!!.setServerSideVerificationOptions(
                    ServerSideVerificationOptions.Builder().setCustomData(extInfo?.toString() ?: "").build()
                )
                rewardVideoAd!!.loadAD()
            }

            // SDK 已初始化则直接加载广告；
            // 否则在初始化回调中加载。
            if (GdtAdManager.isSdkReady()) {
                // The SDK is ready, so the load starts right away inside the same posted block.
                adLoader()
            } else {
                // Any exception thrown while getting the application or calling init fails with
                // 1357006, the same code as an unsuccessful init.
                try {
                    val application = ContextHelper.getApplication()
                    // The load goes ahead only when init reports success; on failure the callback
                    // gets 1357006 and no RewardVideoAD is created.
                    GdtAdManager.init(application) { success ->
                        if (success) {
                            adLoader()
                        } else {
                            callback.onFailure(GdtRewardTaskResult.createFailure(getInsertedPos(), getAd(), 1357006, null))
                        }
                    }
                } catch (e: Exception) {
                    getLogger().error(AdType.GDT, tag, "slotId:${this@GdtRewardTask.slotId} initException:$e")
                    callback.onFailure(
                        GdtRewardTaskResult.createFailure(
                            getInsertedPos(),
                            getAd(),
                            1357006,
                            null
                        )
                    )
                }
            }
        }
    }

    override fun getTaskName(): String = "GdtRewardTask"

    /**
     * Returns the AdInfo's source, or -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAd()?.adSource ?: -1
    }

    /**
     * Called by the negative feedback listener set on the ad; it only logs and does not change any
     * state.
     */
    private fun handleComplain(tag: String) {
        getLogger().info(AdType.GDT, tag, "onComplainSuccess")
    }

    companion object
}
