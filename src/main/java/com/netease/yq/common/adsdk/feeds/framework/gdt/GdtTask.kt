/*
 * Loads one native ad through the GDT SDK for a single feed position and hands the outcome to the
 * Task.Callback as a GdtTaskResult. execute checks the slot id, then the ad's token, then SDK
 * readiness, and fails at once with a different code for each. Otherwise it builds a
 * NativeUnifiedAD that carries the token and asks it for one ad. The listener then either accepts
 * the first ad whose ecpm passes checkEcpmValid and reports success, or reports failure. Each
 * outcome also sends a tracking event built from the same AdInfo.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt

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

/**
 * Only the slot id is kept here; context, category, position, ad and logger go to Task and are
 * read back through its getters.
 */
class GdtTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "GdtTask"

    /**
     * Falls back to -1 when the task was built without an AdInfo.
     */
    override fun getAdSource(): Int = getAd()?.adSource ?: -1

    override fun execute(callback: Task.Callback) {
        // The tag is used only for the log line below, e.g. category news at position 3 gives
        // GdtTask-news-pos(3).
        val tag = "GdtTask-${getCategory()}-pos(${getInsertedPos()})"
        // Each early return reports failure synchronously, before any SDK object exists, so on
        // these paths the callback fires once and nothing is loaded.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(GdtTaskResult.createError(getInsertedPos(), getAd(), 1357001, null))
            return
        }
        // 没有token时不请求
        val token = getAd()?.token
        // A missing or empty token fails with its own code, separate from the missing slot id
        // code, so the two cases can be told apart in the result.
        if (token.isNullOrEmpty()) {
            callback.onFailure(GdtTaskResult.createError(getInsertedPos(), getAd(), 1357004, null))
            return
        }
        getLogger().log(AdType.GDT, tag, "execute slotId:${slotId} initialized:${GdtAdManager.isSdkReady()}")
        // When the SDK is not ready, no request is made and the else branch reports code 1357003.
        if (GdtAdManager.isSdkReady()) {
            // The token checked above is passed again as the last constructor argument, read from
            // getAd() at that point.
            val gdtAd = NativeUnifiedAD(
                getContext(),
                slotId,
                object : NativeADUnifiedListener {
                    // Only the first ad in the list is considered. An ad that fails the ecpm check
                    // is reported exactly like an empty or null list, with code 1357002.
                    override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                        // 有广告且ecpm校验通过
                        if (!ads.isNullOrEmpty() && checkEcpmValid(getAd(), ads?.first()?.ecpm)) {
                            ads?.first()?.let { adData ->
                                // 更新ecpm
                                applyEcpm(getAd(), adData.ecpm)
                                callback.onSuccess(
                                    GdtTaskResult.createSuccess(getInsertedPos(), adData, getAd())
                                )

                                // Tracking runs after the callback and is skipped when there is no
                                // AdInfo; a success result is still delivered in that case.
                                getAd()?.let { adInfo ->
                                    val data = hashMapOf<String, String>().apply {
                                        put("ad_source", "${adInfo.adSource}")
                                        put("slotId", adInfo.slotId)
                                        put("req_uid", adInfo.reqUid)
                                        put("adCategory", adInfo.category)
                                        put("location", adInfo.location)
                                        // req_id is taken from localReqId here, whereas the
                                        // waterfall draw task sends an empty string.
                                        put("req_id",adInfo.localReqId)
                                        put("ext", AdTrackerUtil.buildBidReport(adInfo))
                                    }
                                    AdTracker.trackEvent("ad-66", data)
                                }
                            }
                        } else {
                            // The failure result has no message, and the tracked error report uses
                            // the same code with an empty message.
                            callback.onFailure(GdtTaskResult.createError(getInsertedPos(), getAd(), 1357002, null))
                            //无广告或ecpm校验未通过
                            getAd()?.let { adInfo ->
                                val data = hashMapOf<String, String>().apply {
                                    put("ad_source", "${adInfo.adSource}")
                                    put("slotId", adInfo.slotId)
                                    put("adCategory", adInfo.category)
                                    put("location", adInfo.location)
                                    put("req_id",adInfo.localReqId)
                                    put("req_uid", adInfo.reqUid)
                                    put("ext", AdTrackerUtil.buildErrorReport(1357002,""))
                                }
                                AdTracker.trackEvent("ad-77", data)
                            }
                        }
                    }

                    // When the SDK passes no AdError, code 1357000 and a null message are used in
                    // both the result and the tracked error report.
                    override fun onNoAD(error: AdError?) {
                        callback.onFailure(
                            GdtTaskResult(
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
                                put("req_id",adInfo.localReqId)
                                put("req_uid", adInfo.reqUid)
                                put("ext", AdTrackerUtil.buildErrorReport(error?.errorCode ?: 1357000,error?.errorMsg))
                            }
                            AdTracker.trackEvent("ad-77", data)
                        }
                    }
                },
                getAd()?.token
            )
            // Asks for a single ad; the outcome arrives through onADLoaded or onNoAD, not as a
            // return value of execute.
            gdtAd.loadData(1)
        } else {
            callback.onFailure(GdtTaskResult.createError(getInsertedPos(), getAd(), 1357003, null))
        }
    }

    companion object
}
