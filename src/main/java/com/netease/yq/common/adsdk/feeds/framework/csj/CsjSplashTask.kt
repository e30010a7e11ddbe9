/*
 * Runs one splash-ad request through the CSJ SDK and reports the outcome to a Task.Callback as a
 * CsjSplashTaskResult. The constructor reads the hot-boot flag and two timeouts from extra, and
 * execute uses the flag to pick which timeout to pass to the SDK. A missing slot id fails at once
 * with 1357001, and an uninitialized CsjAdManager fails with 1357003 after an issue report.
 * Otherwise success only comes from onSplashRenderSuccess, while load and render failures share
 * the responded flag so only the first of them reaches the callback.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import android.os.SystemClock
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

class CsjSplashTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    extra: JSONObject?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {
    /**
     * Chooses between hotBootTimeout and normalTimeout when execute builds the request.
     */
    private val hotBoot: Boolean
    private val normalTimeout: Int
    private val hotBootTimeout: Int
    /**
     * Set by both failure listeners, so a load failure followed by a render failure for the same
     * request produces a single onFailure.
     */
    private var responded = false

    init {
        // The field assignments rely on the triple's order: hot-boot flag, then normal timeout,
        // then hot-boot timeout.
        val result = AggregationAdUtil.parseBootParams(extra)
        hotBoot = result.first
        normalTimeout = result.second
        hotBootTimeout = result.third
    }

    override fun getAdSource(): Int {
        // Returns -1 when no AdInfo was supplied.
        return adInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        // Includes the slot id, so slot "123" gives "CsjSplashTask-123".
        return "CsjSplashTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    override fun execute(callback: Task.Callback) {
        // For category "home", position 0 and a cold start, the tag is
        // "CsjSplashTask-home-pos(0)-hotBoot(false)".
        val subTag = "CsjSplashTask-$category-pos($position)-hotBoot($hotBoot)"
        // A null or empty slot id both fail with 1357001, and no logging, SDK call or issue report
        // happens.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(CsjSplashTaskResult.failure(position, adInfo, 1357001, null))
        } else {
            logger.log(
                AdType.CSJ, subTag,
                "execute slotId:$slotId initialized:${CsjAdManager.isInitialized()}"
            )
            if (CsjAdManager.isInitialized()) {
                val adNative = TTAdManagerHolder.get().createAdNative(context)
                // Splash requests use the express slot builder, while feed requests use the
                // portrait feed slot.
                val slot = CsjAdSlotFactory.createExpressSlot(slotId).build()
                val timeout: Int
                // With hotBoot true the hot-boot timeout is used, and otherwise the normal timeout
                // is used.
                if (hotBoot) {
                    timeout = hotBootTimeout
                } else {
                    timeout = normalTimeout
                }
                adNative.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
                    // Loading alone does not finish the task; the result is delivered once
                    // rendering succeeds or fails.
                    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                        //广告内容加载成功回调, 无需关注
                    }

                    override fun onSplashLoadFail(error: CSJAdError?) {
                        // Falls back to code 1357000 when the SDK passes a null error.
                        if (!responded) {
                            callback.onFailure(
                                CsjSplashTaskResult.failure(
                                    position,
                                    adInfo,
                                    error?.code ?: 1357000,
                                    error?.msg
                                )
                            )
                            responded = true
                        }
                    }

                    override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                        // A render success without an ad object is reported as failure 1357002.
                        if (ad != null) {
                            callback.onSuccess(CsjSplashTaskResult.success(position, ad, adInfo))
                        } else {
                            callback.onFailure(
                                CsjSplashTaskResult.failure(
                                    position,
                                    adInfo,
                                    1357002, null
                                )
                            )
                        }
                    }

                    override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                        // Uses the same guard and 1357000 fallback as the load-failure path.
                        if (!responded) {
                            callback.onFailure(
                                CsjSplashTaskResult.failure(
                                    position,
                                    adInfo,
                                    error?.code ?: 1357000,
                                    error?.msg
                                )
                            )
                            responded = true
                        }
                    }
                }, timeout)
            } else {
                //穿山甲广告未初始化
                val issue = Issue.SplashAdIssueFail203
                // The report records hotBoot, the fetcher's timeout state and the elapsed time
                // since its request, e.g. uptime 5000 minus requestTime 3200 gives reqTime 1800.
                val json = JSONObject()
                json.put("hotBoot", hotBoot)
                json.put("isTimeout", SplashAdFetcher.current().isTimeout())
                json.put(
                    "reqTime",
                    SystemClock.uptimeMillis() - SplashAdFetcher.current().requestTime()
                )
                IssueTracker.report(issue, json.toString())
                // The callback fires after the issue has been reported.
                callback.onFailure(CsjSplashTaskResult.failure(position, adInfo, 1357003, null))
            }
        }
    }

    companion object
}
