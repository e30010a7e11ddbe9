/*
 * Loads one GDT native unified ad for a splash waterfall slot and reports a
 * GdtWaterfallSplashFeedsTaskResult through Task.Callback, tagged with the session id read at the
 * start of execute. A null or empty slot id fails at once, and an SDK that is not ready triggers
 * an issue report with boot timing data and then a failure. When the SDK is ready, the listener
 * checks the first ad's ecpm against adInfo, writes it back into adInfo and succeeds with that ad,
 * or fails on an empty list, a rejected price or onNoAD. Boot parameters are parsed from extra
 * once, at construction.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import android.content.Context
import android.os.SystemClock
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import org.json.JSONObject

class GdtWaterfallSplashFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    extra: JSONObject?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    companion object {}

    /**
     * Holds the loader created in execute, assigned just before loadData.
     */
    private var nativeAd: NativeUnifiedAD? = null
    private val hotBoot: Boolean
    private val timeoutSeconds: Int
    private val retryCount: Int

    init {
        // Positional unpacking: first is hotBoot, second timeoutSeconds, third retryCount,
        // matching the order parseBootParams returns.
        val bootParams = AggregationAdUtil.instance.parseBootParams(extra)
        hotBoot = bootParams.first
        timeoutSeconds = bootParams.second
        retryCount = bootParams.third
    }

    override fun getTaskName(): String {
        return "GdtWaterfallSplashFeedsTask-$slotId"
    }

    override fun getPriority(): Int {
        // Without ad config the priority is -1.
        return if (adInfo != null) adInfo!!.getPriority() else -1
    }

    fun getKey(): String? {
        return slotId
    }

    override fun execute(callback: Task.Callback) {
        SplashLog.e("GdtWaterfallSplashFeedsTask", "优量汇Waterfall开屏-信息流 task execute")
        val tag = "GdtWaterfallSplashFeedsTask-" + getCategory() + "-pos(" + getPosition() + ")-hotBoot(" + hotBoot + ")"
        // Captured once so that results delivered later by the SDK listener carry the same session
        // tag as early failures.
        val sessionId: String? = AdTrackerUtil.getSessionId()
        if (slotId.isNullOrEmpty()) {
            // Fails synchronously with code 1357001 before any SDK call.
            val result: TaskResult = GdtWaterfallSplashFeedsTaskResult.ofError(getPosition(), this.adInfo, 1357001, null)
            result.setTag(sessionId)
            callback.onFailure(result)
            return
        }
        logger.log(AdType.GDT, tag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")
        if (GdtAdManager.isSdkReady()) {
            val nativeUnifiedAD = NativeUnifiedAD(context, slotId, object : NativeADUnifiedListener {
                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    ads?.forEach {
                        SplashLog.e("GdtWaterfallSplashFeedsTask", "优量汇开屏-信息流 onADLoaded isValid:${it.isValid} adPatternType:${it.adPatternType} imgUrl:${it.imgUrl} videoUrl:${it.customizeVideo?.videoUrl}")
                    }
                    // 只有带广告配置时才校验返回结果与价格
                    if (adInfo != null && (ads.isNullOrEmpty() || !checkEcpmValid(adInfo, ads.first().ecpm))) {
                        // Only the first ad's ecpm is checked; an empty list or a rejected price
                        // ends with code 1357002 and no success call.
                        val taskResult: TaskResult = GdtWaterfallSplashFeedsTaskResult.ofError(getPosition(), adInfo, 1357002, null)
                        taskResult.setTag(sessionId)
                        callback.onFailure(taskResult)
                        return
                    }
                    // ads[0] below is the same ad as it; the ecpm is applied to adInfo before the
                    // result is built, and further ads are ignored.
                    ads?.first()?.let {
                        val ecpm = it.ecpm
                        adInfo.applyEcpm(ecpm)
                        val taskResult: TaskResult = GdtWaterfallSplashFeedsTaskResult.ofAd(getPosition(), ads[0], adInfo)
                        taskResult.setTag(sessionId)
                        callback.onSuccess(taskResult)
                    }
                }

                override fun onNoAD(adError: AdError?) {
                    // With a null adError the code falls back to 1357000 and the message is null.
                    val taskResult: TaskResult = GdtWaterfallSplashFeedsTaskResult.ofError(getPosition(), adInfo, adError?.getErrorCode() ?: 1357000, adError?.getErrorMsg())
                    taskResult.setTag(sessionId)
                    callback.onFailure(taskResult)
                }

            })
            nativeAd = nativeUnifiedAD
            // Asks for one ad; the callback is invoked later from the listener, after execute has
            // returned.
            nativeAd?.loadData(1)
        } else {
            val issue: Issue = Issue.SplashAdIssueFail202
            val bootParams = JSONObject()
            bootParams.put("hotBoot", hotBoot)
            bootParams.put("isTimeout", SplashAdFetcher.getFetcher().isTimeout)
            // Elapsed milliseconds since the fetcher started, e.g. start 1000 and uptime 1800
            // gives 800.
            bootParams.put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.getFetcher().startTime)

            IssueTracker.report(issue, bootParams.toString())

            // Fails with code 1357003 once the issue has been reported.
            val taskResult: TaskResult = GdtWaterfallSplashFeedsTaskResult.ofError(getPosition(), adInfo, 1357003, null)
            taskResult.setTag(sessionId)
            callback.onFailure(taskResult)
        }

    }

    /**
     * Returns the same value as getKey.
     */
    override fun getSlotId(): String? {
        return slotId
    }

}
