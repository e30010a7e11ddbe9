/*
 * Loads one native ad for a feed slot through the native ad SDK and turns the outcome into a
 * GdtWaterfallTaskResult for the task framework's Callback. execute checks the slot id and then
 * SDK readiness, and fails synchronously with a separate code for each. Otherwise the SDK listener
 * later answers with either a loaded list or an error. A loaded ad is kept only when its ecpm
 * passes checkEcpmValid; the ecpm is then applied to adInfo before success is reported. Each
 * asynchronous outcome is also sent to AdTracker with fields copied from adInfo, but only when
 * adInfo is non-null.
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
 * One task instance serves one inserted feed position; slotId may be null, and execute turns that
 * into a failure rather than throwing.
 */
class GdtWaterfallTask(context: Context,  category: String?, insertedPos: Int, ad: AdInfo?, private val slotId: String?, logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    companion object {
        const val TAG = "GdtWaterfallTask"
    }

    override fun execute(callback: Callback) {
        // Example: category "news" at position 3 gives "GdtWaterfallTask-news-pos(3)", used only
        // for the logger call below.
        val logTag: String = "$TAG-${getCategory()}-pos(${getInsertedPos()})";
        // A null or empty slot fails before the SDK is touched, and no tracking event is sent for
        // this case.
        if (null == slotId || slotId.isEmpty()) {
            callback.onFailure(GdtWaterfallTaskResult.failure(getInsertedPos(), getAdInfo(), 1357001, null))
            return
        }

        logger.log(AdType.GDT, logTag, "execute slotId:${slotId} initialized:${GdtAdManager.isSdkReady()}")
        if (GdtAdManager.isSdkReady()) {
            // loadData(1) requests a single ad, and the listener below is the only path back to
            // the callback on this branch.
            NativeUnifiedAD(getContext(), slotId, object : NativeADUnifiedListener {
                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    // Only the first ad is considered; an empty list and an ecpm that
                    // checkEcpmValid rejects both end in the same failure code.
                    if (ads.isNullOrEmpty() || !adInfo.checkEcpmValid(ads.first().ecpm)) {
                        callback.onFailure(GdtWaterfallTaskResult.failure(getInsertedPos(), getAdInfo(), 1357002, null))
                        // Tracking runs after the callback and is skipped entirely when adInfo is
                        // null.
                        val adinfo = this@GdtWaterfallTask.adInfo
                        adinfo?.apply {
                            val map = hashMapOf<String, String>()
                            map["ad_source"] = adinfo.adSource.toString()
                            map["slotId"] = adinfo.slotId
                            map["adCategory"] = adinfo.category
                            map["location"] = adinfo.location
                            map["req_id"] = adinfo.localReqId
                            map["req_uid"] = adinfo.reqUid
                            map[""] = AdTrackerUtil.buildErrorReport(1357002, "")
                            AdTracker.trackEvent("", map)
                        }
                    } else {
                        val ad = ads.first()
                        val ecpm = ad.ecpm
                        // The ecpm is applied before onSuccess, so the adInfo inside the success
                        // result already carries it.
                        adInfo.applyEcpm(ecpm)
                        callback.onSuccess(GdtWaterfallTaskResult.success(getInsertedPos(), ad, adInfo))
                        val adinfo = this@GdtWaterfallTask.adInfo
                        adinfo?.apply {
                            val map = hashMapOf<String, String>()
                            map["ad_source"] = adinfo.adSource.toString()
                            map["slotId"] = adinfo.slotId
                            map["req_uid"] = adinfo.reqUid
                            map["adCategory"] = adinfo.category
                            map["location"] = adinfo.location
                            map["req_id"] = adinfo.localReqId
                            // The bid report is built after applyEcpm has run on this same adInfo.
                            map[""] = AdTrackerUtil.buildBidReport(adinfo)
                            AdTracker.trackEvent("", map)
                        }
                    }
                }

                override fun onNoAD(error: AdError?) {
                    // When the SDK passes a null error, the fallback code is used and the message
                    // below stays null.
                    val errorCode: Int = error?.let {
                        it.errorCode
                     } ?: kotlin.run {
                        1357000
                     }
                    val msg: String? = error?.let {
                        it.errorMsg
                    } ?: kotlin.run {
                     null
                    }
                    // Built directly rather than through failure(), but with the same effect:
                    // gdtAd is null, so isSuccess is false.
                    callback.onFailure(GdtWaterfallTaskResult(getInsertedPos(), null, getAdInfo(), errorCode, msg))
                    val adinfo = this@GdtWaterfallTask.adInfo
                    adinfo?.apply {
                        val map = hashMapOf<String, String>()
                        map["ad_source"] = adinfo.adSource.toString()
                        map["slotId"] = adinfo.slotId
                        map["adCategory"] = adinfo.category
                        map["location"] = adinfo.location
                        map["req_id"] = adinfo.localReqId
                        map["req_uid"] = adinfo.reqUid
                        map[""] = AdTrackerUtil.buildErrorReport(errorCode, msg)
                        AdTracker.trackEvent("", map)
                    }
                }

            }).loadData(1)
        } else {
            // The SDK is not ready, so nothing is requested and, unlike the listener outcomes,
            // nothing is tracked.
            callback.onFailure(GdtWaterfallTaskResult.failure(getInsertedPos(), getAdInfo(), 1357003, null))
        }

    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no adInfo.
        return adInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return TAG
    }
}
