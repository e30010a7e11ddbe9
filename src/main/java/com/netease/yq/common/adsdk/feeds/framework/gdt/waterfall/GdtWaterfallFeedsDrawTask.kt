/*
 * Loads one GDT native unified ad for a feeds position as a waterfall task and reports the outcome
 * to the task callback. execute first checks the slot id and whether GdtAdManager reports the SDK
 * ready. Only then does it build a NativeUnifiedAD whose listener turns the loaded ad or the error
 * into a GdtWaterfallFeedsDrawTaskResult. Failures go through callback.onResult and a success goes
 * through callback.onSuccess. Outcomes from the listener also send an AdTracker event built from
 * the task's AdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError

class GdtWaterfallFeedsDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    companion object {}
    override fun getTaskName() = "GdtWaterfallFeedsDrawTask"

    override fun execute(callback: Callback) {
        // The tag carries category and position; for example, category news at position 3 gives
        // GdtWaterfallFeedsDrawTask-news-pos(3).
        val logTag = "GdtWaterfallFeedsDrawTask-${getCategory()}-pos(${getInsertedPos()})"
        // An empty slot id ends the task at once with code 1357001, before any logging, SDK call
        // or tracking event.
        if (slotId.isNullOrEmpty()) {
            // no slot id configured
            callback.onResult(
                GdtWaterfallFeedsDrawTaskResult.createError(
                    getInsertedPos(),
                    getAd(),
                    1357001,
                    null
                )
            )
            return
        }
        getLogger().log(AdType.GDT, logTag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}")
        // The loader is created only when the SDK is ready; otherwise the else branch reports code
        // 1357003 and sends no tracking event.
        if (GdtAdManager.isSdkReady()) {
            val adLoader =
                NativeUnifiedAD(getContext(), slotId, object : NativeADUnifiedListener {
                    override fun onADLoaded(ads: List<NativeUnifiedADData>?) {
                        // Only the first ad in the list is examined. A null or empty list, or a
                        // first ad whose ecpm checkEcpmValid rejects, gives error code 1357002.
                        if (ads.isNullOrEmpty() || !checkEcpmValid(getAd(), ads.first().ecpm)) {
                            // empty result or ecpm rejected
                            callback.onResult(
                                GdtWaterfallFeedsDrawTaskResult.createError(
                                    getInsertedPos(),
                                    getAd(),
                                    1357002,
                                    null
                                )
                            )
                            // The tracking event is skipped when the task has no AdInfo, since
                            // every field in the map is read from it.
                            getAd()?.let {
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["adCategory"] = it.category
                                map["location"] = it.location
                                map["req_id"] = it.localReqId
                                map["req_uid"] = it.reqUid
                                map["ext"] = AdTrackerUtil.buildErrorReport(1357002, "")
                                AdTracker.trackEvent("ad-77", map)
                            }
                            return
                        }
                        val data = ads.first()
                        // applyEcpm runs before the success callback and before buildBidReport
                        // reads the same AdInfo.
                        applyEcpm(getAd(), data.ecpm)
                        callback.onSuccess(
                            GdtWaterfallFeedsDrawTaskResult.createSuccess(
                                getInsertedPos(),
                                data,
                                getAd()
                            )
                        )
                        // A success is tracked as ad-66 with a bid report, while both failure
                        // paths in the listener use ad-77 with an error report.
                        getAd()?.let {
                            val map = HashMap<String, String>()
                            map["ad_source"] = it.adSource.toString()
                            map["slotId"] = it.slotId
                            map["req_uid"] = it.reqUid
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = it.localReqId
                            map["ext"] = AdTrackerUtil.buildBidReport(it)
                            AdTracker.trackEvent("ad-66", map)
                        }
                    }

                    // When GDT passes no AdError, the code falls back to 1357000 and the message
                    // to null, in both the result and the error report.
                    override fun onNoAD(error: AdError?) {
                        callback.onResult(
                            GdtWaterfallFeedsDrawTaskResult.createError(
                                getInsertedPos(),
                                getAd(),
                                error?.errorCode ?: 1357000,
                                error?.errorMsg
                            )
                        )
                        getAd()?.let {
                            val map = HashMap<String, String>()
                            map["ad_source"] = it.adSource.toString()
                            map["slotId"] = it.slotId
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = it.localReqId
                            map["req_uid"] = it.reqUid
                            map["ext"] = AdTrackerUtil.buildErrorReport(
                                error?.errorCode ?: 1357000,
                                error?.errorMsg
                            )
                            AdTracker.trackEvent("ad-77", map)
                        }
                    }
                })
            // Requests a single ad, which matches the listener's use of only the first entry; the
            // outcome arrives later through onADLoaded or onNoAD.
            adLoader.loadData(1)
        } else {
            // SDK not initialized
            callback.onResult(
                GdtWaterfallFeedsDrawTaskResult.createError(
                    getInsertedPos(),
                    getAd(),
                    1357003,
                    null
                )
            )
        }
    }

    /**
     * Falls back to -1 when the task was built without an AdInfo.
     */
    override fun getAdSource() = getAd()?.adSource ?: -1
}
