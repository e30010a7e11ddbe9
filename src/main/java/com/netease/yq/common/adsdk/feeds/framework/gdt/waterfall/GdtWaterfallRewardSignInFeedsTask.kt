/*
 * Loads one native ad from the GDT SDK for a single insertion position and reports the outcome to
 * the caller's Callback as a GdtWaterfallRewardSignInFeedsTaskResult. execute first checks for a
 * missing slotId and for an SDK that is not ready. Each of those cases returns its own error code
 * without making a request. Otherwise it builds a NativeUnifiedAD whose listener turns the loaded
 * ads, or the no-ad error, into a result, and then calls loadData. On the listener paths a
 * tracking event is sent after the callback, but only when adInfo is not null.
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

/**
 * slotId is the placement handed to NativeUnifiedAD, and the remaining arguments go straight to
 * Task.
 */
class GdtWaterfallRewardSignInFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) :
    Task(context, category, insertedPos, ad, logger) {

    companion object {}
    /**
     * Yields -1 when no AdInfo was supplied.
     */
    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getTaskName(): String = "GdtRewardSignInFeedsTask"

    override fun execute(callback: Callback) {
        val tag = "GdtRewardSignInFeedsTask-$category-pos($insertedPos)"
        // isNullOrEmpty treats both null and an empty id as missing, and the early return means
        // the SDK is never asked without a placement.
        if (slotId.isNullOrEmpty()) {
            // no slot id configured
            callback.onResult(
                GdtWaterfallRewardSignInFeedsTaskResult.ofError(
                    insertedPos,
                    adInfo,
                    1357001, null
                )
            )
            return
        }
        // Readiness is read once here; when it is false, the else branch reports error 1357003
        // without ever constructing NativeUnifiedAD.
        val initialized = GdtAdManager.isSdkReady()
        logger.log(AdType.GDT, tag, "execute slotId:$slotId initialized:$initialized")
        if (initialized) {
            val adManager = NativeUnifiedAD(context, slotId, object : NativeADUnifiedListener {

                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    // Only the first ad counts. Because the null-or-empty test short-circuits,
                    // ads.first() is read only on a non-empty list. Its ecpm must also pass
                    // checkEcpmValid against adInfo, or the load is treated as a failure with code
                    // 1357002.
                    if (ads.isNullOrEmpty() || !checkEcpmValid(adInfo, ads.first().ecpm)) {
                        // empty result or price rejected
                        callback.onResult(
                            GdtWaterfallRewardSignInFeedsTaskResult.ofError(
                                insertedPos,
                                adInfo,
                                1357002, null
                            )
                        )
                        // With a null adInfo nothing is tracked. The ext field carries code
                        // 1357002 with an empty message, under the same event name that onNoAD
                        // uses.
                        var map = HashMap<String, String>()
                        adInfo?.let {
                            map["ad_source"] = it.adSource.toString()
                            map["slotId"] = it.slotId
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = it.localReqId
                            map["req_uid"] = it.reqUid
                            map["ext"] = AdTrackerUtil.buildErrorReport(
                                1357002,
                                ""
                            )
                            AdTracker.trackEvent("ad-77", map)
                        }
                        return
                    }
                    val obj = ads.first()
                    // applyEcpm runs before the success result is built and before buildBidReport
                    // reads adInfo below.
                    applyEcpm(adInfo, obj.ecpm)
                    // Video creatives start muted.
                    obj.setVideoMute(true)
                    callback.onSuccess(
                        GdtWaterfallRewardSignInFeedsTaskResult.ofSuccess(
                            insertedPos,
                            obj,
                            adInfo
                        )
                    )
                    // The success report uses a different event name from the failure paths and
                    // puts buildBidReport in ext instead of an error report.
                    var map = HashMap<String, String>()
                    adInfo?.let {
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

                override fun onNoAD(error: AdError?) {
                    // When the SDK passes a null error, code 1357000 and a null message are used
                    // for both the result and the tracking report.
                    callback.onResult(
                        GdtWaterfallRewardSignInFeedsTaskResult.ofError(
                            insertedPos, adInfo,
                            error?.errorCode ?: 1357000,
                            error?.errorMsg
                        )
                    )

                    var map = HashMap<String, String>()
                    adInfo?.let {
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
            // Asks for one ad; the outcome reaches callback only through the listener above.
            adManager.loadData(1)
        } else {
            // SDK not initialized yet
            callback.onResult(
                GdtWaterfallRewardSignInFeedsTaskResult.ofError(
                    insertedPos,
                    adInfo,
                    1357003, null
                )
            )
        }
    }
}
