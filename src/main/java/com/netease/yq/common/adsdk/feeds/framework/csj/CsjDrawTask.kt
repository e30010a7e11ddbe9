/*
 * Loads one CSJ draw-feed ad for a feed position and reports it to the Task callback as a
 * CsjDrawTaskResult. execute first checks the slot id and whether the SDK is initialized. It then
 * builds a screen-sized slot through CsjAdSlotFactory and asks TTAdNative for draw-feed ads. The
 * listener turns the first returned ad into a success, and turns an empty list, a null first ad or
 * an SDK error into a failure with a code. Each listener outcome also sends an AdTracker event,
 * ad-66 on success and ad-77 on failure, but only when the task has an AdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import java.util.HashMap

class CsjDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Every branch, here and in the listener, calls the callback exactly once. The two checks fail
     * straight away, before any load is started.
     */
    override fun execute(callback: Task.Callback) {
        // The tag is built from category and position, so category "recommend" at position 3 gives
        // CsjDrawTask-recommend-pos(3).
        val tag = "CsjDrawTask-" + mCategory + "-pos(" + mPosition + ")"
        // 1357001: no slot id configured
        if (slotId.isNullOrEmpty()) {
            callback.onFailed(CsjDrawTaskResult.createError(mPosition, mAdInfo, 1357001, null))
            return
        }
        getLogger().log(AdType.CSJ, tag, "execute slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        if (CsjAdManager.isInitialized()) {
            // A new TTAdNative is created from the task's context on each execute call.
            val mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext)
            mTTAdNative.loadDrawFeedAd(
                CsjAdSlotFactory.createScreenSizeSlot(slotId).build(),
                object : TTAdNative.DrawFeedAdListener {
                    // Only the first ad in the list is used; any further ads are dropped.
                    override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                        // 1357002: the SDK returned no ad
                        if (ads.isNullOrEmpty()) {
                            callback.onFailed(CsjDrawTaskResult.createError(mPosition, mAdInfo, 1357002, null))
                            // The callback is told before the event is tracked. With a null
                            // mAdInfo, no event is sent at all.
                            mAdInfo?.let {
                                val map = HashMap<String, String>().apply {
                                    put("ad_source", it.adSource.toString())
                                    put("slotId", it.slotId)
                                    put("adCategory", it.category)
                                    put("location", it.location)
                                    put("req_id", it.localReqId)
                                    put("req_uid", it.reqUid)
                                    // ext carries an error report for the same code that was given
                                    // to the callback, with an empty message.
                                    put("ext", AdTrackerUtil.buildErrorReport(1357002, ""))
                                }
                                AdTracker.trackEvent("ad-77", map)
                            }
                        } else {
                            // Reading the first entry as nullable lets a null entry fall into the
                            // same 1357002 failure as an empty list.
                            val listData: TTDrawFeedAd? = ads[0]
                            if (listData != null) {
                                callback.onSuccess(CsjDrawTaskResult.createSuccess(mPosition, listData, mAdInfo))
                                mAdInfo?.let {
                                    val map = HashMap<String, String>().apply {
                                        put("ad_source", it.adSource.toString())
                                        put("slotId", it.slotId)
                                        put("req_uid", it.reqUid)
                                        put("adCategory", it.category)
                                        put("location", it.location)
                                        put("req_id", it.localReqId)
                                        // Success events carry the bid report built from the
                                        // AdInfo instead of an error report.
                                        put("ext", AdTrackerUtil.buildBidReport(it))
                                    }
                                    AdTracker.trackEvent("ad-66", map)
                                }
                            } else {
                                callback.onFailed(CsjDrawTaskResult.createError(mPosition, mAdInfo, 1357002, null))
                                mAdInfo?.let {
                                    val map = HashMap<String, String>().apply {
                                        put("ad_source", it.adSource.toString())
                                        put("slotId", it.slotId)
                                        put("adCategory", it.category)
                                        put("location", it.location)
                                        put("req_id", it.localReqId)
                                        put("req_uid", it.reqUid)
                                        put("ext", AdTrackerUtil.buildErrorReport(1357002, ""))
                                    }
                                    AdTracker.trackEvent("ad-77", map)
                                }
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        // The SDK's own code and message are passed on unchanged, both to the
                        // callback and to the ext error report.
                        callback.onFailed(CsjDrawTaskResult(mPosition, null, mAdInfo, code, msg))
                        mAdInfo?.let {
                            val map = HashMap<String, String>().apply {
                                put("ad_source", it.adSource.toString())
                                put("slotId", it.slotId)
                                put("adCategory", it.category)
                                put("location", it.location)
                                put("req_id", it.localReqId)
                                put("req_uid", it.reqUid)
                                put("ext", AdTrackerUtil.buildErrorReport(code, msg))
                            }
                            AdTracker.trackEvent("ad-77", map)
                        }
                    }

                })
        } else {
            // 1357003: the CSJ SDK is not initialized
            callback.onFailed(CsjDrawTaskResult.createError(mPosition, mAdInfo, 1357003, null))
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no AdInfo.
        return mAdInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "CsjDrawTask"
    }
}
