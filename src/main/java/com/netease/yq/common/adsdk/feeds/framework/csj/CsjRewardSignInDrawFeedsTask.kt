/*
 * Loads one draw feed ad for a slot through TTAdNative and gives it to the Task.Callback as a
 * CsjRewardSignInDrawFeedsTaskResult. execute rejects a missing slotId and then requires
 * CsjAdManager to be initialized before building a screen-size slot. The DrawFeedAdListener turns
 * an SDK error, an empty list or a loaded ad into one callback call. When adInfo is non-null, that
 * call is followed by an AdTracker event. Unlike the reward feed task, no reward info is
 * requested, so the load starts directly.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker

/**
 * 获取穿山甲 签到流Feeds信息流广告最终数据
 */
class CsjRewardSignInDrawFeedsTask (
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName() = "CsjRewardSignInDrawFeedsTask"

    /**
     * Returns -1 when adInfo is null; otherwise returns the source recorded on the AdInfo.
     */
    override fun getAdSource(): Int {
        return adInfo?.adSource ?: -1
    }

    override fun execute(callback: Task.Callback) {
        // This uses the same "CsjRewardTask-" prefix as the reward feed task, so log lines from
        // both tasks share a tag for the same category.
        val tag = "CsjRewardTask-${getCategory()}"
        // A null or empty slotId fails with code 1357001 before the SDK state is checked, and it
        // lets the slot builder below take slotId as non-null.
        if (slotId.isNullOrEmpty()) {
            // 参数错误
            callback.onFail(
                CsjRewardSignInDrawFeedsTaskResult.createFailure(
                    insertedPos,
                    adInfo,
                    1357001,
                    null
                )
            )
            return
        }
        logger.i(AdType.CSJ, tag, "slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        // Without initialization nothing is requested, and the task fails with code 1357003.
        if (CsjAdManager.isInitialized()) {
            // Each execute call builds a new loader from the task's context. The draw slot uses
            // the screen-size builder, not the portrait one.
            val adNativeLoader = TTAdManagerHolder.get().createAdNative(context)
            adNativeLoader.loadDrawFeedAd(
                CsjAdSlotFactory.createScreenSizeSlot(slotId).build(),
                object : TTAdNative.DrawFeedAdListener {
                    override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                        // A null list and an empty list both fail with code 1357002; the callback
                        // gets a null message and the report gets an empty one.
                        if (ads.isNullOrEmpty()) {
                            // 返回广告为空
                            callback.onFail(
                                CsjRewardSignInDrawFeedsTaskResult.createFailure(
                                    insertedPos,
                                    adInfo,
                                    1357002,
                                    null
                                )
                            )
                            adInfo?.let {
                                val items = mutableMapOf<String, String>()
                                items["ad_source"] = it.adSource.toString()
                                items["slotId"] = it.slotId
                                items["adCategory"] = it.category
                                items["location"] = it.location
                                items["req_id"] = it.localReqId
                                items["req_uid"] = it.reqUid
                                items[""] = AdTrackerUtil.buildServerErrorReport(1357002, "", it)
                                AdTracker.trackEvent("", items)
                            }
                        } else {
                            // 返回广告
                            val ad = ads[0]
                            // Only the first draw ad is kept. The result reports success because
                            // it holds a non-null ad.
                            callback.onSuccess(
                                CsjRewardSignInDrawFeedsTaskResult.createSuccess(
                                    insertedPos,
                                    ad,
                                    adInfo
                                )
                            )
                            // Events are sent only when adInfo is non-null, after the callback. A
                            // missing adInfo skips tracking.
                            adInfo?.let {
                                val items = mutableMapOf<String, String>()
                                items["ad_source"] = it.adSource.toString()
                                items["slotId"] = it.slotId
                                items["req_uid"] = it.reqUid
                                items["adCategory"] = it.category
                                items["location"] = it.location
                                items["req_id"] = it.localReqId
                                items[""] = AdTrackerUtil.buildServeReport(it)
                                AdTracker.trackEvent("", items)
                            }
                        }
                    }

                    // The SDK error code and message pass through unchanged to the failure result
                    // and to the error report.
                    override fun onError(code: Int, message: String?) {
                        // DSP 返回的错误汇报
                        callback.onFail(
                            CsjRewardSignInDrawFeedsTaskResult.createFailure(
                                insertedPos,
                                adInfo,
                                code,
                                message
                            )
                        )
                        adInfo?.let {
                            val items = mutableMapOf<String, String>()
                            items["ad_source"] = it.adSource.toString()
                            items["slotId"] = it.slotId
                            items["adCategory"] = it.category
                            items["location"] = it.location
                            items["req_id"] = it.localReqId
                            items["req_uid"] = it.reqUid
                            items[""] = AdTrackerUtil.buildServerErrorReport(
                                code,
                                message,
                                it
                            )
                            AdTracker.trackEvent("", items)
                        }
                    }
                }
            )
        } else {
            // 未初始化
            callback.onFail(
                CsjRewardSignInDrawFeedsTaskResult.createFailure(
                    insertedPos,
                    adInfo,
                    1357003,
                    null
                )
            )
        }
    }

    companion object
}
