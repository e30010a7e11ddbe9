/*
 * Loads one full-screen draw feed ad from the Csj SDK for a splash position and reports the
 * outcome through a Task.Callback. The constructor parses boot parameters from extra, and the
 * hot-boot flag goes into the log tag and issue reports. execute checks the slot id first. It then
 * either asks a new ad native for draw feed ads or, when the SDK manager is not initialized,
 * reports an issue and fails at once. A successful load hands back only the first ad, wrapped in a
 * draw feeds result, and each failure passes a code together with the task's position and ad
 * config.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import android.os.SystemClock
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * 穿山甲开屏draw信息流广告 task
 */
class CsjSplashDrawFeedsTask(context: Context,
                             category: String?,
                             insertedPos: Int,
                             ad: AdInfo?,
                             private val slotId: String?,
                             extra: JSONObject?,
                             logger: PageWork.Logger) :
        Task(context, category, insertedPos, ad, logger) {

    private val hotBoot: Boolean
    private val firstExtraInt: Int
    private val secondExtraInt: Int

    /**
     * Unpacks the triple returned by parseBootParams, in order, into the hot-boot flag and the two
     * ints.
     */
    init {
        AggregationAdUtil.instance.parseBootParams(extra).apply {
            hotBoot = first
            firstExtraInt = second
            secondExtraInt = third
        }
    }
    override fun execute(callback: Task.Callback) {
        val logTag = "CsjSplashDrawFeedsTask-${getCategory()}-pos($insertedPos)-hotBoot($hotBoot)"
        // Without a slot id no ad slot can be built, so the task fails with 1357001 before logging
        // or touching the SDK.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(CsjSplashFeedsTaskResult.ofError(insertedPos, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.CSJ, logTag, "execute slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        if (CsjAdManager.isInitialized()) {
            // A new ad native is created from the task's context on each execute, and the slot
            // comes from the full-screen factory.
            val adNative = TTAdManagerHolder.get().createAdNative(context)
            val slot = CsjAdSlotFactory.createFullScreenSlot(slotId).build()
            adNative?.loadDrawFeedAd(slot, object : TTAdNative.DrawFeedAdListener {
                override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                    AdLog.debug("CsjSplashDrawFeedsTask", "穿山甲开屏draw onDrawFeedAdLoad：$ads")
                    // A null or empty list fails with 1357002. Otherwise only ads[0] becomes the
                    // result and any further ads are dropped.
                    if (ads.isNullOrEmpty()) {
                        callback.onFailure(CsjSplashDrawFeedsTaskResult.ofError(insertedPos, adInfo, 1357002, null))
                    } else {
                        val ad = ads[0]
                        callback.onSuccess(CsjSplashDrawFeedsTaskResult.ofDrawFeedAd(insertedPos, ad, adInfo))
                    }
                }

                // SDK load errors pass the SDK's own code and message through unchanged.
                override fun onError(code: Int, msg: String?) {
                    AdLog.debug("CsjSplashDrawFeedsTask", "穿山甲开屏draw loadDrawFeedAd $code $msg")
                    callback.onFailure(CsjSplashFeedsTaskResult.ofError(insertedPos, adInfo, code, msg))
                }
            })
        } else {
            // 穿山甲未初始化，直接上报异常
            val issue = Issue.SplashAdIssueFail203
            // The not-initialized case is reported with timing context. reqTime is uptime now
            // minus the fetcher's request time, for example 5000 − 4200 gives 800 ms. The task
            // then fails with 1357003.
            val extraInfo = JSONObject()
            extraInfo.put("hotBoot", hotBoot)
            extraInfo.put("isTimeout", SplashAdFetcher.instance.isTimeout())
            extraInfo.put("reqTime", SystemClock.uptimeMillis() - SplashAdFetcher.instance.getRequestTime())
            IssueTracker.report(issue, extraInfo.toString())
            callback.onFailure(CsjSplashFeedsTaskResult.ofError(insertedPos, adInfo, 1357003, null))
        }
    }

    override fun getSlotId(): String? {
        return slotId
    }

    override fun getPriority(): Int {
        // Priority follows the ad config's index and falls back to −1 when no ad config is
        // attached.
        return adInfo?.getAdIndex() ?: -1
    }

    override fun getTaskName(): String {
        return "CsjSplashDrawFeedsTask-$slotId"
    }

    companion object
}
