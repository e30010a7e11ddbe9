/*
 * Requests one native unified ad from the GDT SDK for a splash waterfall slot and reports the
 * outcome through Task.Callback. Each result is a GdtWaterfallSplashDrawFeedsTaskResult tagged
 * with the tracker session id read when execute starts. execute fails at once when the slot id is
 * null or empty. When the SDK is not ready it reports an issue with boot timing data and then
 * fails. Otherwise it builds a NativeUnifiedAD whose listener checks the first returned ad's ecpm
 * against adInfo, writes that ecpm into adInfo and succeeds with that ad; in this branch the
 * callback fires later from the SDK listener, not from inside execute.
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

class GdtWaterfallSplashDrawFeedsTask(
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
     * Holds the loader built in execute; it is assigned before loadData is called on it.
     */
    private var nativeAd: NativeUnifiedAD? = null
    private val hotBoot: Boolean
    private val timeoutSeconds: Int
    private val retryCount: Int

    init {
        // The triple is unpacked by position into hotBoot, timeoutSeconds and retryCount, so this
        // order must match what parseBootParams returns.
        val bootParams = AggregationAdUtil.instance.parseBootParams(extra)
        hotBoot = bootParams.first
        timeoutSeconds = bootParams.second
        retryCount = bootParams.third
    }

    override fun getTaskName(): String {
        return "GdtWaterfallSplashDrawFeedsTask-$slotId"
    }

    override fun getPriority(): Int {
        // A task without ad config gets priority -1.
        return if (adInfo != null) adInfo!!.getPriority() else -1
    }

    fun getKey(): String? {
        return slotId
    }

    override fun execute(callback: Task.Callback) {
        SplashLog.e("GdtWaterfallSplashDrawFeedsTask", "优量汇Waterfall开屏-draw信息流 task execute")
        val tag = "GdtWaterfallSplashDrawFeedsTask-" + getCategory() + "-pos(" + getPosition() + ")-hotBoot(" + hotBoot + ")"
        // Read once, so every result from this run, including ones delivered later by the SDK
        // listener, carries the same session tag.
        val sessionId: String? = AdTrackerUtil.getSessionId()
        if (slotId.isNullOrEmpty()) {
            // Fails synchronously with code 1357001 before the SDK is touched.
            val result: TaskResult = GdtWaterfallSplashDrawFeedsTaskResult.createFailed(getPosition(), this.adInfo, 1357001, null)
            result.setTag(sessionId)
            callback.onFailure(result)
            return
        }
        logger.log(AdType.GDT, tag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")
        if (GdtAdManager.isSdkReady()) {
            val nativeUnifiedAD = NativeUnifiedAD(context, slotId, object : NativeADUnifiedListener {
                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    ads?.forEach {
                        SplashLog.e("GdtWaterfallSplashDrawFeedsTask", "优量汇开屏-draw信息流 onADLoaded isValid:${it.isValid} adPatternType:${it.adPatternType} imgUrl:${it.imgUrl} videoUrl:${it.customizeVideo?.videoUrl}")
                    }
                    // 只有带广告配置时才校验返回结果与价格
                    if (adInfo != null && (ads.isNullOrEmpty() || !checkEcpmValid(adInfo, ads.first().ecpm))) {
                        // Only the first ad's ecpm is checked; with two ads returned, the second
                        // is never looked at. An empty list or a rejected price fails with code
                        // 1357002.
                        val taskResult: TaskResult = GdtWaterfallSplashDrawFeedsTaskResult.createFailed(getPosition(), adInfo, 1357002, null)
                        taskResult.setTag(sessionId)
                        callback.onFailure(taskResult)
                        return
                    }
                    // The ecpm of the first ad is written into adInfo before the result is built;
                    // ads[0] is the same object as it, and any other ads are dropped.
                    ads?.first()?.let {
                        val ecpm = it.ecpm
                        adInfo?.applyEcpm(ecpm)
                        val taskResult: TaskResult = GdtWaterfallSplashDrawFeedsTaskResult.createForAd(getPosition(), ads[0], adInfo)
                        taskResult.setTag(sessionId)
                        callback.onSuccess(taskResult)
                    }
                }

                override fun onNoAD(adError: AdError?) {
                    // A null adError falls back to code 1357000 with a null message.
                    val taskResult: TaskResult = GdtWaterfallSplashDrawFeedsTaskResult.createFailed(getPosition(), adInfo, adError?.getErrorCode() ?: 1357000, adError?.getErrorMsg())
                    taskResult.setTag(sessionId)
                    callback.onFailure(taskResult)
                }

            })
            nativeAd = nativeUnifiedAD
            // Requests a single ad; the outcome arrives later through onADLoaded or onNoAD, so
            // execute returns before the callback runs.
            nativeAd?.loadData(1)
        } else {
            val issue: Issue = Issue.SplashAdIssueFail202
            val bootParams = JSONObject()
            bootParams.put("hotBoot", hotBoot)
            bootParams.put("isTimeout", SplashAdFetcher.getFetcher().isTimeout)
            // reqTime is the time in milliseconds since the fetcher started, e.g. a start time of
            // 1000 and an uptime of 1800 gives 800.
            bootParams.put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.getFetcher().startTime)

            IssueTracker.report(issue, bootParams.toString())

            // After the issue report, the task fails with code 1357003.
            val taskResult: TaskResult = GdtWaterfallSplashDrawFeedsTaskResult.createFailed(getPosition(), adInfo, 1357003, null)
            taskResult.setTag(sessionId)
            callback.onFailure(taskResult)
        }

    }

    override fun getSlotId(): String? {
        return slotId
    }

}
