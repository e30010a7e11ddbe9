/*
 * Requests one portrait feed ad through the CSJ SDK, reports a CsjTaskResult to the callback and
 * logs tracking events through AdTracker. A missing slot id fails with 1357001 and an
 * uninitialized CsjAdManager fails with 1357003, and neither path sends a tracking event. After
 * the load starts, SDK errors, an empty list or a null first element each produce a failure plus
 * an "ad-77" event with an error report. The first non-null ad produces a success plus an "ad-66"
 * event with a bid report. Each event is sent only when adInfo is non-null, and it is sent after
 * the callback.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import java.util.HashMap

class CsjTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    override fun getAdSource(): Int {
        // Returns -1 when no AdInfo was supplied.
        return adInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        // Unlike the splash task, the name does not include the slot id.
        return "CsjTask"
    }

    override fun execute(callback: Task.Callback) {
        val subTag = "CsjTask-$category-pos($position)"
        // Both null and "" fail with 1357001 before anything is logged.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(CsjTaskResult.failure(position, adInfo, 1357001, null))
        } else {
            logger.log(
                AdType.CSJ, subTag,
                "execute slotId:$slotId initialized:${CsjAdManager.isInitialized()}"
            )
            if (CsjAdManager.isInitialized()) {
                val adNative = TTAdManagerHolder.get().createAdNative(context)
                // Builds a portrait feed slot for the given slot id.
                val slot = CsjAdSlotFactory.createPortraitFeedSlot(slotId).build()
                adNative.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, msg: String?) {
                        // Passes the SDK's own code and message through unchanged, which gives the
                        // same result as calling failure().
                        callback.onFailure(CsjTaskResult(position, null, adInfo, code, msg))
                        // Tracking is skipped when adInfo is null; inside the block, this@run
                        // refers to that AdInfo.
                        adInfo?.run {
                            AdTracker.trackEvent("ad-77", HashMap<String, String>().apply {
                                put("ad_source", this@run.adSource.toString())
                                put("slotId", this@run.slotId)
                                put("adCategory", this@run.category)
                                put("location", this@run.location)
                                put("req_id", this@run.localReqId)
                                put("req_uid", this@run.reqUid)
                                // The error report is built from the same SDK code and message
                                // that went to the callback.
                                put("ext", AdTrackerUtil.buildErrorReport(code, msg))
                            })
                        }
                    }

                    override fun onFeedAdLoad(ads: List<TTFeedAd?>?) {
                        // A null list and an empty list are both treated as a no-fill failure with
                        // 1357002.
                        if (ads.isNullOrEmpty()) {
                            callback.onFailure(CsjTaskResult.failure(position, adInfo, 1357002, null))

                            adInfo?.run {
                                AdTracker.trackEvent("ad-77", HashMap<String, String>().apply {
                                    put("ad_source", this@run.adSource.toString())
                                    put("slotId", this@run.slotId)
                                    put("adCategory", this@run.category)
                                    put("location", this@run.location)
                                    put("req_id", this@run.localReqId)
                                    put("req_uid", this@run.reqUid)
                                    // Uses an empty message because the SDK supplied no error text
                                    // for this case.
                                    put("ext", AdTrackerUtil.buildErrorReport(1357002, ""))
                                })
                            }
                        } else {
                            // Only the first ad is used, and any further ads in the list are
                            // ignored.
                            val feedAd = ads.first()
                            if (feedAd != null) {
                                callback.onSuccess(CsjTaskResult.success(position, feedAd, adInfo))

                                adInfo?.run {
                                    AdTracker.trackEvent("ad-66", HashMap<String, String>().apply {
                                        put("ad_source", this@run.adSource.toString())
                                        put("slotId", this@run.slotId)
                                        put("req_uid", this@run.reqUid)
                                        put("adCategory", this@run.category)
                                        put("location", this@run.location)
                                        put("req_id", this@run.localReqId)
                                        // On success the ext field carries a bid report built from
                                        // adInfo instead of an error report.
                                        put("ext", AdTrackerUtil.buildBidReport(this@run))
                                    })
                                }
                            } else {
                                // A null first element is reported exactly like an empty list:
                                // 1357002 and an "ad-77" event.
                                callback.onFailure(CsjTaskResult.failure(position, adInfo, 1357002, null))
                                adInfo?.run {
                                    AdTracker.trackEvent("ad-77", HashMap<String, String>().apply {
                                        put("ad_source", this@run.adSource.toString())
                                        put("slotId", this@run.slotId)
                                        put("adCategory", this@run.category)
                                        put("location", this@run.location)
                                        put("req_id", this@run.localReqId)
                                        put("req_uid", this@run.reqUid)
                                        put("ext", AdTrackerUtil.buildErrorReport(1357002, ""))
                                    })
                                }
                            }
                        }
                    }

                })
            } else {
                //穿山甲广告未初始化
                callback.onFailure(CsjTaskResult.failure(position, adInfo, 1357003, null))
            }
        }
    }

    companion object
}
