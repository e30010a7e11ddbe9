/*
 * Requests one GDT native unified ad for a splash feed slot and hands the outcome to the task
 * callback as a GdtSplashFeedsTaskResult. After checking the slot id and token, execute either
 * registers a listener and starts the SDK load, or files a SplashAdIssueFail202 report and fails
 * at once when the SDK is not ready. Unlike the draw-feed task, the ecpm gate here depends on
 * whether ad info is present. Each result is tagged with the session id captured when execute
 * begins.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

import android.content.Context
import android.os.SystemClock

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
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

class GdtSplashFeedsTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, private val slotId: String?, extra: JSONObject?, logger: PageWork.Logger) : Task(context, category, insertedPos, ad, logger) {

    override fun getSlotId(): String? = slotId

    companion object {
        private const val TAG = "GdtSplashFeedsTask"
        private const val TASK_NAME_PREFIX = "GdtSplashFeedsTask"
    }

    // 优量汇开屏信息流
    private var nativeAd: NativeUnifiedAD? = null

    // 热启
    private val hotBoot: Boolean
    // 热启延时广告请求
    private val delayMs: Int
    // 热启缓存个数
    private val maxCount: Int

    /**
     * Splits the triple from parseBootParams into the three boot fields; hotBoot also appears in
     * the log tag and the issue report.
     */
    init {
        val parseBootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = parseBootParams.first
        delayMs = parseBootParams.second
        maxCount = parseBootParams.third
    }

    override fun execute(callback: Callback) {
        SplashLog.e(TAG, "优量汇开屏-信息流 task execute")
        val logTag = "$TASK_NAME_PREFIX-$category-pos($insertedPos)-hotBoot($hotBoot)"
        // Captured before any callback so that early failures and later listener results share one
        // session tag.
        val sessionId = AdTrackerUtil.getSessionId()

        // Failure codes by step: 1357001 for a missing slot id, 1357004 for a missing token,
        // 1357002 for no usable ad, 1357003 when the SDK is not ready, and 1357000 when the SDK
        // error is null.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(GdtSplashFeedsTaskResult.createError(insertedPos, ad, 1357001, null).also { it.tag = sessionId })
            return
        }

        if (ad?.token.isNullOrEmpty()) {
            callback.onFailure(GdtSplashFeedsTaskResult.createError(insertedPos, ad, 1357004, null).also { it.tag = sessionId })
            return
        }

        logger.log(AdType.GDT, logTag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")

        if (GdtAdManager.isSdkReady()) {

            // The SDK calls this listener after loadData, so on this path the task callback is
            // only invoked from inside it.
            nativeAd = NativeUnifiedAD(context, slotId, object : NativeADUnifiedListener {
                override fun onADLoaded(pAdList: MutableList<NativeUnifiedADData>?) {
                    pAdList?.forEach {
                        SplashLog.e(TAG, "优量汇开屏-信息流 onADLoaded isValid:${it.isValid} adPatternType:${it.adPatternType} imgUrl:${it.imgUrl} videoUrl:${it.customizeVideo?.videoUrl}")
                    }
                    val hasAd = pAdList.isNullOrEmpty().not()
                    // the ecpm check only applies when the task carries ad info
                    if (ad != null && !(hasAd && checkEcpmValid(ad, pAdList?.first()?.ecpm))) {
                        callback.onFailure(GdtSplashFeedsTaskResult.createError(insertedPos, ad, 1357002, null).also { it.tag = sessionId })
                        return
                    }
                    pAdList?.first()?.let { data ->
                        val eventECpm = data.ecpm
                        // The first ad's ecpm is applied to the ad info before the success result
                        // is built from the same data.
                        ad.applyEcpm(eventECpm)
                        callback.onSuccess(GdtSplashFeedsTaskResult.createWithAd(insertedPos, data, ad).also { it.tag = sessionId })
                    }
                }

                override fun onNoAD(adError: AdError?) {
                    // The SDK error code and message are passed through; a null error gives code
                    // 1357000 and no message.
                    callback.onFailure(GdtSplashFeedsTaskResult.createError(insertedPos, ad, adError?.errorCode ?: 1357000, adError?.errorMsg).also { it.tag = sessionId })
                }
            }, ad?.token)
            nativeAd?.loadData(1)
        } else {
            // report that the GDT SDK was not ready when the splash request started
            val issueInfo = JSONObject()
            issueInfo.put("hotBoot", hotBoot)
            issueInfo.put("isTimeout", SplashAdFetcher.getInstance().isTimeout())
            // Elapsed time since the fetcher's request start, e.g. a start of 2000 and an uptime
            // of 2300 give 300.
            issueInfo.put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.getInstance().getRequestStartTime())
            IssueTracker.report(Issue.SplashAdIssueFail202, issueInfo.toString())
            callback.onFailure(GdtSplashFeedsTaskResult.createError(insertedPos, ad, 1357003, null).also { it.tag = sessionId })
        }
    }

    override fun getPriority(): Int {
        // Falls back to -1 when the task has no ad info.
        return ad?.priority ?: -1
    }

    override fun getTaskName(): String {
        // The slot id is embedded as given, so a null slot id yields "GdtSplashFeedsTask-null".
        return "$TASK_NAME_PREFIX-$slotId"
    }

}
