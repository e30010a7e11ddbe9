/*
 * Loads one native draw ad through the GDT SDK for a waterfall feed position and reports it to the
 * Task.Callback as a GdtWaterfallDrawTaskResult. Unlike GdtTask, it needs no token: it checks only
 * the slot id and SDK readiness, builds the NativeUnifiedAD without a token and asks it for one
 * ad. The listener accepts the first returned ad when its ecpm passes checkEcpmValid, writes that
 * ecpm back with applyEcpm and reports success; otherwise it reports failure. Both outcomes also
 * emit a tracking event, in which req_id is always an empty string.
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

class GdtWaterfallDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {
    override fun getTaskName(): String = "GdtWaterfallDrawTask"

    /**
     * Falls back to -1 when no AdInfo was supplied.
     */
    override fun getAdSource(): Int = getAd()?.adSource ?: -1

    override fun execute(callback: Task.Callback) {
        // The tag is used only for the log line below and combines category and inserted position.
        val tag = "GdtWaterfallDrawTask-${getCategory()}-pos(${getInsertedPos()})"
        // An empty or null slot id fails synchronously with code 1357001 before any SDK object is
        // created; there is no token check after it.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(GdtWaterfallDrawTaskResult.createError(getInsertedPos(), getAd(), 1357001, null))
            return
        }
        getLogger().log(AdType.GDT, tag, "execute slotId:${slotId} initialized:${GdtAdManager.isSdkReady()}")
        // When the SDK is not ready, the else branch reports code 1357003 and no request is made.
        if (GdtAdManager.isSdkReady()) {
            // Only context, slot id and listener are passed, so no token from AdInfo reaches the
            // SDK for this request.
            val gdtAd = NativeUnifiedAD(
                getContext(),
                slotId,
                object : NativeADUnifiedListener {
                    // Only the first ad in the list is looked at. Failing the ecpm check takes the
                    // same branch as an empty list and yields code 1357002.
                    override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                        // 有广告且ecpm校验通过
                        if (!ads.isNullOrEmpty() && checkEcpmValid(getAd(), ads?.first()?.ecpm)) {
                            ads?.first()?.let { adData ->
                                // 更新ecpm
                                applyEcpm(getAd(), adData.ecpm)
                                callback.onSuccess(
                                    GdtWaterfallDrawTaskResult.createSuccess(getInsertedPos(), adData, getAd())
                                )

                                // The event is sent after the callback and only when an AdInfo
                                // exists; without one, success is still reported.
                                getAd()?.let { adInfo ->
                                    val data = hashMapOf<String, String>().apply {
                                        put("ad_source", "${adInfo.adSource}")
                                        put("slotId", adInfo.slotId)
                                        put("req_uid", adInfo.reqUid)
                                        put("adCategory", adInfo.category)
                                        put("location", adInfo.location)
                                        // req_id is sent as an empty string on all three tracking
                                        // paths of this task, not as localReqId.
                                        put("req_id","")
                                        put("ext", AdTrackerUtil.buildBidReport(adInfo))
                                    }
                                    AdTracker.trackEvent("ad-66", data)
                                }
                            }
                        } else {
                            // The result carries no message, and the error report below repeats
                            // code 1357002 with an empty message.
                            callback.onFailure(GdtWaterfallDrawTaskResult.createError(getInsertedPos(), getAd(), 1357002, null))
                            //无广告或ecpm校验未通过
                            getAd()?.let { adInfo ->
                                val data = hashMapOf<String, String>().apply {
                                    put("ad_source", "${adInfo.adSource}")
                                    put("slotId", adInfo.slotId)
                                    put("adCategory", adInfo.category)
                                    put("location", adInfo.location)
                                    put("req_id","")
                                    put("req_uid", adInfo.reqUid)
                                    put("ext", AdTrackerUtil.buildErrorReport(1357002,""))
                                }
                                AdTracker.trackEvent("ad-77", data)
                            }
                        }
                    }

                    // A null AdError falls back to code 1357000 and a null message, used both in
                    // the failure result and in the tracked error report.
                    override fun onNoAD(error: AdError?) {
                        callback.onFailure(
                            GdtWaterfallDrawTaskResult(
                                getInsertedPos(),
                                null,
                                getAd(),
                                error?.errorCode ?: 1357000,
                                error?.errorMsg
                            )
                        )

                        getAd()?.let { adInfo ->
                            val data = hashMapOf<String, String>().apply {
                                put("ad_source", "${adInfo.adSource}")
                                put("slotId", adInfo.slotId)
                                put("adCategory", adInfo.category)
                                put("location", adInfo.location)
                                put("req_id","")
                                put("req_uid", adInfo.reqUid)
                                put("ext", AdTrackerUtil.buildErrorReport(error?.errorCode ?: 1357000,error?.errorMsg))
                            }
                            AdTracker.trackEvent("ad-77", data)
                        }
                    }
                },
            )
            // Requests one ad; the outcome comes back only through the listener above.
            gdtAd.loadData(1)

        } else {
            callback.onFailure(GdtWaterfallDrawTaskResult.createError(getInsertedPos(), getAd(), 1357003, null))
        }
    }

    companion object
}
