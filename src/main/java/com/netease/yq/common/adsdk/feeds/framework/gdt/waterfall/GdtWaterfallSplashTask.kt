/*
 * Runs one GDT splash-ad fetch for a waterfall slot and reports the outcome to a Task.Callback.
 * execute first rejects a missing slot id or a GDT SDK that is not ready. It then builds a
 * SplashAD whose timeout depends on the hot-boot flag parsed from extra, and starts a full-screen
 * fetch. The SDK listener reports success or failure, records clicks and exposures against the
 * AdInfo, and forwards every event to the listeners list. That same list is handed to the success
 * result, so listeners added through it receive the events that follow.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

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
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.feeds.framework.ext.nullToEmpty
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

class GdtWaterfallSplashTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    slotId: String?,
    extra: JSONObject?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    private var splashAd: SplashAD? = null
    /**
     * Every SDK callback below fans out to the listeners in this list at the time of the event, in
     * insertion order, even when adInfo is null.
     */
    private val listeners = ArrayList<SplashADListener>()

    private val slotId: String? = slotId

    private val hotBoot: Boolean
    private val normalFetchTimeout: Int
    private val hotBootFetchTimeout: Int

    /**
     * parseBootParams yields three values in order: the hot-boot flag, the normal timeout and the
     * hot-boot timeout.
     */
    init {
        val pair = AggregationAdUtil.parseBootParams(extra)
        hotBoot = pair.first
        normalFetchTimeout = pair.second
        hotBootFetchTimeout = pair.third
    }

    override fun execute(callback: Callback) {
        // Used only for the execute log line below.
        var tag = "GdtWaterfallSplashTask-$category-pos($position)"
        tag += "-hotBoot($hotBoot)"
        // Read once, so every result from this run, including those built later in SDK callbacks,
        // carries the session id taken when execute started.
        val sessionId = AdTrackerUtil.getSessionId()
        // Fails at once without creating a SplashAD, using code 1357001 and no message.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                GdtWaterfallSplashTaskResult.ofError(position, adInfo, 1357001, null)
                    .apply {
                        this.tag = sessionId
                    },
            )
            return
        }
        logger.log(AdType.GDT, tag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")

        // 如果没有初始化，不用请求了
        if (!GdtAdManager.isSdkReady()) {
            // The report records the hot-boot flag, whether the current splash fetch has timed
            // out, and how many uptime milliseconds have passed since that fetch started. Only
            // after that does the task fail with code 1357003.
            IssueTracker.report(
                Issue.SplashAdIssueFail202,
                JSONObject().apply {
                    put("hotBoot", hotBoot)
                    put("isTimeout", SplashAdFetcher.current.isTimeout)
                    put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.current.requestStartTime())
                }.toString(),
            )
            callback.onFailure(
                GdtWaterfallSplashTaskResult.ofError(position, adInfo, 1357003, null)
                    .apply {
                        this.tag = sessionId
                    },
            )
            return
        }

        // For example, if parseBootParams yields (true, 3000, 1500), the SplashAD gets 1500; with
        // the flag false it would get 3000.
        val timeout = if (hotBoot) {
            hotBootFetchTimeout
        } else {
            normalFetchTimeout
        }

        // splashAd is assigned before the fetch starts, so the callbacks that read splashAd?.ecpm
        // or its extra info see this instance.
        splashAd =
            SplashAD(
                context,
                slotId,
                object : SplashADListener {
                    // For a known AdInfo, the handler tracks the click and reports it to AdCoreLog
                    // with status 200. It then calls AdInfo.onClick with the SDK's request id. The
                    // spy and the listeners are notified after that in every case.
                    override fun onADClicked() {
                        SplashLog.d(AdType.GDT, "GdtWaterfallSplashTask", "点击 slotId:$slotId")
                        adInfo?.let {
                            it.setFirstClick(false)
                            val params = HashMap<String, String>()
                            params["ad_source"] = it.adSource.toString()
                            params["slotId"] = it.slotId
                            params["adCategory"] = it.category
                            params["location"] = it.location
                            params["req_id"] = it.localReqId
                            params["req_uid"] = it.reqUid
                            params[""] = AdTrackerUtil.buildLaunchReport(hotBoot, adInfo)
                            AdTracker.trackEvent("", params)
                            AdCoreLog.report(
                                it.moduleType,
                                it.moduleName,
                                AdEventType.Click,
                                it.localReqId,
                                200,
                                "广告点击成功",
                                it.logExtra,
                            )
                            // requestId comes from the request_id entry of the SDK's extra info
                            // and goes through nullToEmpty when that entry is missing.
                            val monitorParam = AdMonitorParam.newClickBuilder().build()
                            val extraParams = mapOf(
                                "adTypeName" to AdType.GDT.displayName,
                                "adInfo" to it.adInfoToJson().toString(),
                                "requestId" to splashAd?.getExtraInfo()?.get("request_id")?.toString().nullToEmpty(),
                            )
                            it.onClick(context, monitorParam, AdType.GDT, extraParams)
                        }
                        SplashAdSpy.onClicked(adInfo)
                        listeners.forEach { it.onADClicked() }
                    }

                    // A dismissal is only forwarded; it is neither tracked nor reported.
                    override fun onADDismissed() {
                        listeners.forEach { it.onADDismissed() }
                    }

                    // An exposure marks the AdInfo as exposed, tracks the event, records the
                    // display time through ColdBootUtils and reports to AdCoreLog before the spy
                    // and the listeners are notified.
                    override fun onADExposure() {
                        SplashLog.d(AdType.GDT, "GdtWaterfallSplashTask", "曝光 slotId:$slotId")
                        adInfo?.let {
                            it.markExposed()
                            val params = HashMap<String, String>()
                            params["ad_source"] = it.adSource.toString()
                            params["slotId"] = it.slotId
                            params["adCategory"] = it.category
                            params["location"] = it.location
                            params["req_id"] = it.localReqId
                            params["req_uid"] = it.reqUid
                            params[""] = AdTrackerUtil.buildHotBootReport(hotBoot)
                            AdTracker.trackEvent("", params)
                            ColdBootUtils.logAdDisplayTime()
                            AdCoreLog.report(
                                it.moduleType,
                                it.moduleName,
                                AdEventType.Exposure,
                                it.localReqId,
                                200,
                                "",
                                it.logExtra,
                            )
                        }
                        SplashAdSpy.onExposed(adInfo)
                        listeners.forEach { it.onADExposure() }
                    }

                    // The callback is answered before the listeners get onADLoaded. On a rejected
                    // price, the listeners get onNoAD instead and applyEcpm is skipped.
                    override fun onADLoaded(expireTimestamp: Long) {
                        // The ecpm falls back to 0 if splashAd is null.
                        val ecpm = splashAd?.ecpm ?: 0
                        // With a null adInfo the price check is skipped and the load counts as
                        // success. Otherwise, an ecpm of 0 is passed to checkEcpmValid as 0, and
                        // if it is rejected the failure message is "0".
                        if (adInfo != null && !checkEcpmValid(adInfo, ecpm)) {
                            val msg1 = "$ecpm"
                            callback.onFailure(
                                GdtWaterfallSplashTaskResult.ofError(position, adInfo, 1357000, msg1)
                                    .apply {
                                        this.tag = sessionId
                                    },
                            )
                            listeners.forEach { it.onNoAD(AdError(1357000, msg1)) }
                            return
                        }
                        // The ecpm is applied to the AdInfo before the success result is built, so
                        // the consumer sees the price.
                        applyEcpm(adInfo, ecpm)
                        // The success result shares the live listeners list, so later additions to
                        // it receive onADPresent, onADTick, clicks, exposures and dismissals from
                        // this SplashAD.
                        callback.onSuccess(
                            GdtWaterfallSplashTaskResult.ofAd(position, splashAd, adInfo, listeners)
                                .apply {
                                    this.tag = sessionId
                                },
                        )
                        listeners.forEach { it.onADLoaded(expireTimestamp) }
                    }

                    override fun onADPresent() {
                        listeners.forEach { it.onADPresent() }
                    }

                    override fun onADTick(millisUntilFinished: Long) {
                        listeners.forEach { it.onADTick(millisUntilFinished) }
                    }

                    // A null error falls back to code 1357000 with a null message, while the
                    // listeners receive the original error, which may be null.
                    override fun onNoAD(error: AdError?) {
                        callback.onFailure(
                            GdtWaterfallSplashTaskResult.ofError(position, adInfo, error?.errorCode ?: 1357000, error?.errorMsg)
                                .apply {
                                    this.tag = sessionId
                                },
                        )
                        listeners.forEach { it.onNoAD(error) }
                    }
                },
                timeout,
            )
        // execute returns after starting the fetch; the outcome reaches the callback only through
        // the listener above.
        splashAd?.fetchFullScreenAdOnly()
    }

    /**
     * Returns -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    /**
     * A null slotId appears as the text "null" in the name.
     */
    override fun getTaskName(): String = "GdtWaterfallSplashTask-${slotId}"

    override fun getSlotId(): String? = slotId

    companion object
}
