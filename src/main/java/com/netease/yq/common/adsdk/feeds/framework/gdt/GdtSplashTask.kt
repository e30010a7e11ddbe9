/*
 * Requests a full-screen GDT splash ad for one slot and reports the outcome through a
 * Task.Callback. execute first rejects a missing slot id or pos id. If the GDT SDK is ready, it
 * builds a SplashAD whose listener turns load results into GdtSplashTaskResult objects, records
 * click and exposure tracking, and relays each SDK callback to the listeners list. That list is
 * shared with the success result, so listeners added through the result receive the later
 * callbacks. If the SDK is not ready, it files an issue report and returns an error result.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import android.content.Context
import android.os.SystemClock
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.feeds.framework.ext.nullToEmpty
import com.netease.yq.common.adsdk.feeds.framework.ext.setGdtBidEcpm
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import org.json.JSONObject

class GdtSplashTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?,
                    private val slotId: String?, extra: JSONObject?,
                    logger: PageWork.Logger) : Task(context, category, insertedPos, ad, logger) {
    /**
     * Assigned only when the SDK is ready, before the fetch starts; the callbacks read its ecpm
     * and extra info through it.
     */
    private var splashAd: SplashAD? = null
    /**
     * Filled in init from the extra JSON: the hot-boot flag and the two timeouts chosen between in
     * execute.
     */
    private val hotBoot: Boolean
    private val coldBootValue: Int
    private val hotBootValue: Int
    /**
     * Nothing in this class adds to this list; it goes by reference into the success result, and
     * each callback iterates it after the task's own handling.
     */
    private val listeners = ArrayList<SplashADListener>()

    companion object {}

    init {
        // The Triple is unpacked in order: first the hot-boot flag, second the cold-boot timeout,
        // third the hot-boot timeout.
        val triple = AggregationAdUtil.parseBootParams(extra)
        hotBoot = triple.first
        coldBootValue = triple.second
        hotBootValue = triple.third
    }

    override fun execute(callback: Task.Callback) {
        // Read once, so every result from this run carries the same tag, including results
        // produced later in SDK callbacks.
        val sessionId = AdTrackerUtil.getSessionId()
        val log = "GdtSplashTask-$category-pos($position)-hotBoot($hotBoot)"
        // No slot id configured
        if (slotId.isNullOrEmpty()) {
            val result: TaskResult = GdtSplashTaskResult.createError(
                position, adInfo, 1357001, null)
            result.setTag(sessionId)
            callback.onResult(result)
            return
        }

        // No pos id on the ad info
        if (adInfo?.posId().isNullOrEmpty()) {
            val result: TaskResult = GdtSplashTaskResult.createError(
                position, adInfo, 1357004, null)
            result.setTag(sessionId)
            callback.onResult(result)
            return
        }

        logger.log(AdType.GDT, log, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")
        if (GdtAdManager.isSdkReady()) {
            // For example, with hotBoot true the hot-boot value is used, and otherwise the
            // cold-boot value.
            val timeout = if (hotBoot) hotBootValue else coldBootValue
            splashAd = SplashAD(context, slotId, object : SplashADListener {
                override fun onADLoaded(expireTimestamp: Long) {
                    // A missing SplashAD gives an ecpm of 0, which then goes through the same
                    // validity check.
                    val ecpm = splashAd?.ecpm ?: 0
                    // Only a valid ecpm yields a success, and it is applied to adInfo before the
                    // result is built.
                    if (checkEcpmValid(adInfo, ecpm)) {
                        applyEcpm(adInfo, ecpm)
                        val successResult: TaskResult = GdtSplashTaskResult.createWithAd(position, splashAd, adInfo, listeners)
                        successResult.setTag(sessionId)
                        // Success is reported through onSuccess, while every failure path uses
                        // onResult.
                        callback.onSuccess(successResult)
                        // Listeners are notified after the callback, so the success result already
                        // exists when they receive onADLoaded.
                        for (listener in listeners) {
                            listener.onADLoaded(expireTimestamp)
                        }
                    } else {
                        // Bid price rejected, reported as no ad
                        val strValue = ecpm.toString()
                        val errResult: TaskResult = GdtSplashTaskResult.createError(
                            position, adInfo, 1357000, strValue)
                        errResult.setTag(sessionId)
                        callback.onResult(errResult)
                        for (listener in listeners) {
                            listener.onNoAD(AdError(1357000, strValue))
                        }
                    }
                }

                override fun onNoAD(error: AdError?) {
                    // A null error falls back to the same code as a rejected bid with a null
                    // message, but listeners still receive the original, possibly null, error.
                    val errResult: TaskResult = GdtSplashTaskResult.createError(
                        position, adInfo, error?.errorCode
                            ?: 1357000, error?.errorMsg)
                    errResult.setTag(sessionId)
                    callback.onResult(errResult)
                    for (listener in listeners) {
                        listener.onNoAD(error)
                    }
                }

                override fun onADClicked() {
                    SplashLog.d(AdType.GDT, "GdtSplashTask","点击 slotId:$slotId")
                    // Tracking runs only when adInfo is present; SplashAdSpy and the listeners are
                    // notified either way.
                    adInfo?.let { adInfo ->
                        adInfo.setClicked(false)
                        val map = HashMap<String, String>()
                        map["ad_source"] = adInfo.adSource().toString()
                        map["slotId"] = adInfo.slotId
                        map["adCategory"] = adInfo.category
                        map["location"] = adInfo.location
                        map["req_id"] = adInfo.localReqId
                        map["req_uid"] = adInfo.reqUid
                        map[""] = AdTrackerUtil.buildLaunchReport(hotBoot, adInfo)
                        AdTracker.trackEvent("", map)

                        AdCoreLog.report(
                            adInfo.moduleType(), adInfo.sourceName(),
                            AdEventType.Click, adInfo.localReqId, 200,
                            "广告点击成功", adInfo.extraMessage())
                        // The request id comes from the SplashAD's extra info and goes through
                        // nullToEmpty when it is absent.
                        ClickReport(adInfo,context, AdMonitorParam.newClickBuilder().build(),AdType.GDT,
                            mapOf("adTypeName" to AdType.GDT.displayName(), "adInfo" to adInfoToJson(adInfo).toString(),
                                "requestId" to  nullToEmpty(splashAd?.extraInfo?.get("request_id")?.toString())
                            )
                        ).execute()
                    }
                    SplashAdSpy.onClicked(adInfo)
                    for (listener in listeners) {
                        listener.onADClicked()
                    }
                }

                override fun onADExposure() {
                    SplashLog.d(AdType.GDT, "GdtSplashTask", "曝光 slotId:$slotId")
                    adInfo?.let { adInfo ->
                        setGdtBidEcpm(splashAd,adInfo)
                        adInfo.markExposed()
                        val map = HashMap<String, String>()
                        map["ad_source"] = adInfo.adSource().toString()
                        map["slotId"] = adInfo.slotId
                        map["adCategory"] = adInfo.category
                        map["location"] = adInfo.location
                        map["req_id"] = adInfo.localReqId
                        map["req_uid"] = adInfo.reqUid
                        map[""] = AdTrackerUtil.buildHotBootReport(hotBoot)
                        AdTracker.trackEvent("", map)
                        ColdBootUtils.logAdDisplayTime()

                        AdCoreLog.report(
                            adInfo.moduleType(), adInfo.sourceName(),
                            AdEventType.Exposure, adInfo.localReqId, 200,
                            "", adInfo.extraMessage())
                    }
                    SplashAdSpy.onExposed(adInfo)

                    for (listener in listeners) {
                        listener.onADExposure()
                    }
                }

                // Tick, dismiss and present have no handling of their own here; they are only
                // relayed to the listeners.
                override fun onADTick(millisUntilFinished: Long) {
                    for (listener in listeners) {
                        listener.onADTick(millisUntilFinished)
                    }
                }

                override fun onADDismissed() {
                    for (listener in listeners) {
                        listener.onADDismissed()
                    }
                }

                override fun onADPresent() {
                    for (listener in listeners) {
                        listener.onADPresent()
                    }
                }
            }, timeout, adInfo?.posId())
            // The fetch starts only after splashAd is assigned, so callbacks that read splashAd
            // find it set.
            splashAd!!.fetchFullScreenAdOnly()
        } else {
            // SDK not initialized
            val info = JSONObject()
            info.put("hotBoot", hotBoot)
            // The diagnostic payload holds the hot-boot flag, the fetcher's timeout state and the
            // elapsed uptime since the fetcher started. For example, a start of 1000 and a current
            // uptime of 1750 give a reqTime of 750.
            val isTimeout = SplashAdFetcher.current().isTimeout
            info.put("isTimeout", isTimeout)
            info.put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.current().startTime())
            IssueTracker.report(Issue.SplashAdIssueFail202, info.toString())
            // No SplashAD exists in this branch, so no listener is ever notified.
            val errResult: TaskResult = GdtSplashTaskResult.createError(position, adInfo, 1357003,null)
            errResult.setTag(sessionId)
            callback.onResult(errResult)
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when adInfo is null.
        return adInfo?.adSource() ?: -1
    }

    override fun taskName(): String {
        return "GdtSplashTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }
}
