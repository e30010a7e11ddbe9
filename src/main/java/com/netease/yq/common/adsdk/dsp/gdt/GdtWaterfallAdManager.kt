/*
 * Loads a waterfall splash-ad configuration from preferences and uses it to start one splash
 * request per usable STARTUP slot. init parses the stored JSON into sdkModel. updateSdkConfig
 * replaces it later, and preloadSplashAds reads it. Each request task is registered with the
 * SplashAdFetcher singleton and then started. Its callback records elapsed time and response
 * tracking and adds the result to the fetcher. When the task holds ad data, the callback also
 * hands the result on for handling. init must run before preloadSplashAds, because while sdkModel
 * is null no task is created.
 */
package com.netease.yq.common.adsdk.dsp.gdt

import android.content.Context
import android.os.SystemClock
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashTask
import com.netease.yq.common.adsdk.log.AdBootEventManager
import com.netease.yq.common.adsdk.model.AdBootEvent
import com.netease.yq.common.adsdk.model.CsjCategory
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import org.json.JSONObject

object GdtWaterfallAdManager {
    /**
     * Shared state for the whole object. It stays null until loadConfig returns a parsed model.
     */
    private var sdkModel: CsjSdkModel? = null

    /**
     * Any exception while reading or parsing is logged and turned into null, so callers only ever
     * see a model or null.
     */
    private fun loadConfig(): CsjSdkModel? {
        try {
            val gdtSdkConf = AdPreferenceHelper.getGdtWaterfallSdkConf()
            SplashAdFetcher.Companion.getInstance().getLogger().i("GdtWaterfallAdManager", "loadAdConfig $gdtSdkConf")
            return JsonHelper.fromJson(
                gdtSdkConf,
                CsjSdkModel::class.java
            ) as CsjSdkModel?
        } catch (e: Exception) {
            SplashAdFetcher.Companion.getInstance().getLogger().e("GdtWaterfallAdManager", "loadAdConfig $e")
            return null
        }
    }

    /**
     * Filters the configured categories, logs the slot list as a boot event, then starts one task
     * per kept category. Results come back asynchronously through the fetcher.
     */
    @JvmStatic
    fun preloadSplashAds(context: Context, extra: JSONObject?) {
        val logger = SplashAdFetcher.Companion.getInstance().getLogger()
        val validCategories: MutableList<CsjCategory> = ArrayList()
        try {
            logger.i("GdtWaterfallAdManager", "开始预加载优量汇开屏广告 extra:$extra \n gdtSdkModel:$sdkModel")
            // Keeps categories whose category is exactly STARTUP and whose slotId is non-empty. If
            // filtering throws, the list stays empty and no task is started.
            validCategories.addAll(sdkModel?.categories?.filter {
                "STARTUP".equals(it.category)
            }?.filter { !it.slotId.isNullOrEmpty() } ?: emptyList())
        } catch (e: Exception) {
            logger.e("GdtWaterfallAdManager", "filter categories error: $e")
        }
        try {
            // Builds the comma-joined slot list for the boot event from the same filter. For
            // example, slots a and b give a,b.
            val sb = StringBuilder()
            sdkModel?.categories?.filter {
                "STARTUP".equals(it.category)
            }?.filter {
                !it.slotId.isNullOrEmpty()
            }?.forEach {
                sb.append(it.slotId).append(",")
            }
            // Drops the trailing comma. The guard is needed because with no matching slot the
            // builder is empty.
            if(sb.isNotEmpty()){
                sb.deleteCharAt(sb.length-1)
            }
            AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_200("ylh",sb.toString()))
        } catch (e: Exception) {
            logger.e("GdtWaterfallAdManager", "filter categories1 error: $e")
        }
        validCategories.forEach { category ->
            val startTime = SystemClock.uptimeMillis()
            val slotId = category.slotId
            val slotIdType = category.slotIdType
            val task =
                if (category.slotIdType == 2) {
                    GdtWaterfallSplashFeedsTask(
                        context, "STARTUP", 999, null, category.slotId,
                        extra, logger
                    )
                } else if (category.slotIdType == 5) {
                    GdtWaterfallSplashDrawFeedsTask(
                        context, "STARTUP", 999, null, category.slotId,
                        extra, logger
                    )
                } else {
                    GdtWaterfallSplashTask(
                        context, "STARTUP", 999, null, category.slotId,
                        extra, logger
                    )
                }
            val sp = SplashAdFetcher.Companion
            // The task is added to the fetcher before it starts, so the fetcher already holds it
            // when a callback arrives.
            sp.getInstance().addTask(task)
            SplashLog.e(
                "GdtWaterfallAdManager",
                "开始请求优量汇" + category.slotId + ", from request:" + (SystemClock.uptimeMillis() - sp.getInstance().getRequestTime()) + "ms"
            )
            // Read before start, so the response is tracked under the session in effect when the
            // request was sent.
            val sessionId = AdTrackerUtil.getSessionId()
            task.start(object : Task.Callback {
                override fun onFailure(result: TaskResult) {
                    result.let {
                        val cost = SystemClock.uptimeMillis() - startTime
                        // For example, a start at 1000 ms and a callback at 1350 ms store 350.
                        it.elapsedMillis = cost
                        task.updateResult(it)
                        val sp = SplashAdFetcher.Companion
                        sp.getInstance().trackResponse("GdtWaterfallAdManager", slotId, sessionId)
                        logger.i(
                            "GdtWaterfallAdManager", """请求返回失败 ${task.taskName}, slotId:$slotId slotIdType:$slotIdType code:${it.code} msg:${it.message} adSource:${task.adSource} cost:${cost}ms count:${sp.getInstance().getResponseCount()} num:${sp.getInstance().getRequestCount()}""".trimIndent()
                        )
                        // Every result is added, but handleTaskResult and checkResult run only
                        // when the task holds adData. This holds for the failure path too.
                        sp.getInstance().addResult(it)
                        task.adData?.apply {
                            val fetcher = sp.getInstance()
                            fetcher.handleTaskResult(task, result)
                            fetcher.checkResult()
                        }
                    }
                }

                override fun onSuccess(result: TaskResult) {
                    result.let {
                        val cost = SystemClock.uptimeMillis() - startTime
                        it.elapsedMillis = cost
                        task.updateResult(it)
                        val sp = SplashAdFetcher.Companion
                        sp.getInstance().trackResponse("GdtWaterfallAdManager", slotId, sessionId)
                        logger.i(
                            "GdtWaterfallAdManager", """请求返回成功 ${task.taskName}, slotId:$slotId slotIdType:$slotIdType adSource:${task.adSource} cost:${cost}ms count:${sp.getInstance().getResponseCount()} num:${sp.getInstance().getRequestCount()}""".trimIndent()
                        )
                        // Success follows the same order as failure: addResult first, then result
                        // handling only if adData is present.
                        sp.getInstance().addResult(it)
                        task.adData?.apply {
                            val fetcher = sp.getInstance()
                            fetcher.handleTaskResult(task, result)
                            fetcher.checkResult()
                        }
                    }
                }
            })
        }
    }

    @JvmStatic
    fun init() {
        SplashLog.d(AdType.GDT, "GdtWaterfallAdManager", "init")
        // Replaces sdkModel unconditionally, even with null when the stored config cannot be
        // parsed.
        sdkModel = loadConfig()
    }

    // The new config is only taken over when it keeps the same appId
    @JvmStatic
    fun updateSdkConfig(){
        SplashLog.d(AdType.GDT, "GdtWaterfallAdManager", "updateSdkConf")
        val gdtSdkModel = loadConfig()
        // If sdkModel is still null, any loaded appId differs from it, so the update is rejected.
        // An empty or missing appId is rejected as well.
        if(gdtSdkModel?.appId.isNullOrEmpty() ||
            gdtSdkModel?.appId!=sdkModel?.appId){
            SplashAdFetcher.Companion.getInstance().getLogger().e("GdtWaterfallAdManager", "updateSdkConf 更新优量汇配置失败")
        }else{
            sdkModel = gdtSdkModel
            SplashAdFetcher.Companion.getInstance().getLogger().i("GdtWaterfallAdManager", "updateSdkConf 更新优量汇配置成功 $sdkModel")
        }
    }
}
