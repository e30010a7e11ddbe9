/*
 * Loads one CSJ draw-feed ad for a feed position and reports it to the Task callback as a
 * CsjFeedsDrawTaskResult, whose data is a FeedsAdInfo. The steps match CsjDrawTask: check the slot
 * id and SDK initialization, request ads with a screen-sized slot, then map the listener outcome
 * to success or failure. Each listener outcome sends an ad-66 or ad-77 event when an AdInfo is
 * present.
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
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import java.util.HashMap

class CsjFeedsDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Every branch, here and in the listener, calls the callback exactly once. The two checks fail
     * before any load is started.
     */
    override fun execute(callback: Task.Callback) {
        // Category "recommend" at position 3 gives the tag CsjFeedsDrawTask-recommend-pos(3).
        val tag = "CsjFeedsDrawTask-" + mCategory + "-pos(" + mPosition + ")"
        // 1357001: no slot id configured
        if (slotId.isNullOrEmpty()) {
            callback.onFailed(CsjFeedsDrawTaskResult.createError(mPosition, mAdInfo, 1357001, null))
            return
        }
        getLogger().log(AdType.CSJ, tag, "execute slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        if (CsjAdManager.isInitialized()) {
            // A new TTAdNative is created from the task's context on each execute call.
            val mTTAdNative = TTAdManagerHolder.get().createAdNative(
                mContext
            )
            // The slot asks for one ad with images sized to the screen in whole dp.
            mTTAdNative.loadDrawFeedAd(CsjAdSlotFactory.createScreenSizeSlot(slotId).build(),
                object : TTAdNative.DrawFeedAdListener {
                    override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                        // 1357002: the SDK returned no ad
                        if (ads.isNullOrEmpty()) {
                            callback.onFailed(CsjFeedsDrawTaskResult.createError(mPosition, mAdInfo, 1357002, null))
                            // The callback is told first. The tracking event is sent only when
                            // mAdInfo is non-null.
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

                        } else {
                            // The first ad is passed on as it is, and any further ads in the list
                            // are dropped.
                            callback.onSuccess(CsjFeedsDrawTaskResult.createSuccess(mPosition, ads[0], mAdInfo))
                            mAdInfo?.let {
                                val map = HashMap<String, String>().apply {
                                    put("ad_source", it.adSource.toString())
                                    put("slotId", it.slotId)
                                    put("req_uid", it.reqUid)
                                    put("adCategory", it.category)
                                    put("location", it.location)
                                    put("req_id", it.localReqId)
                                    // Success events carry the bid report built from the AdInfo,
                                    // while failures carry an error report.
                                    put("ext", AdTrackerUtil.buildBidReport(it))
                                }
                                AdTracker.trackEvent("ad-66", map)
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        // The SDK's code and message go unchanged to both the callback and the ext
                        // error report.
                        callback.onFailed(CsjFeedsDrawTaskResult.createError(mPosition, mAdInfo, code, msg))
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
            callback.onFailed(CsjFeedsDrawTaskResult.createError(mPosition, mAdInfo, 1357003, null))
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no AdInfo.
        return mAdInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "CsjFeedsDrawTask"
    }
}
