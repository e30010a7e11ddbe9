/*
 * Loads one GDT native unified ad for a feed slot with a bid token and reports the outcome through
 * the Task callback. execute checks the slot id, then the bid token, then SDK readiness, and each
 * failed check returns at once with its own error code. Otherwise it builds a NativeUnifiedAD with
 * a listener and requests one ad. The listener turns the first returned ad into a success result
 * if its ecpm passes checkEcpmValid, and into an error result otherwise. When adInfo is present,
 * it also sends an "ad-66" tracking event on success and an "ad-77" event on failure.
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
import java.util.HashMap

class GdtRewardSignInFeedsTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, private val slotId: String?, logger: PageWork.Logger) : Task(context, category, insertedPos, ad, logger) {
    companion object {}
    override fun getTaskName(): String = "GdtRewardSignInFeedsTask"

    /**
     * Returns -1 when the task has no ad info.
     */
    override fun getAdSource(): Int {
        val adInfo = adInfo
        return adInfo?.adSource ?: -1
    }

    override fun execute(callback: Task.Callback) {
        // Log prefix that identifies this task by category and feed position.
        val taskPrefix = "GdtRewardSignInFeedsTask-$category-pos($position)"
        // A null or empty slot id fails with 1357001 before the SDK is touched.
        if (slotId == null || slotId.isEmpty()) {
            callback.onResult(GdtRewardSignInFeedsTaskResult.errorResult(position, adInfo, 1357001, null))
            return
        }

        // a bid token on the ad info is required to load the ad
        val adInfo = adInfo
        if (adInfo?.bidToken == null || adInfo.bidToken!!.isEmpty()) {
            callback.onResult(GdtRewardSignInFeedsTaskResult.errorResult(position, adInfo, 1357004, null))
            return
        }
        logger.log(AdType.GDT, taskPrefix, "execute slotId:$slotId initialized:" + GdtAdManager.isSdkReady())
        // If the SDK is not ready, no request is made and the task fails with 1357003.
        if (GdtAdManager.isSdkReady()) {
            val adUnifiedListener: NativeADUnifiedListener = object : NativeADUnifiedListener {
                override fun onADLoaded(data: List<NativeUnifiedADData>?) {
                    // Only the first ad is used; a null list, an empty list or an ecpm rejected by
                    // checkEcpmValid all end in 1357002.
                    if (data == null || data.isEmpty() || !checkEcpmValid(adInfo, data.firstOrNull()?.ecpm)) {
                        callback.onResult(GdtRewardSignInFeedsTaskResult.errorResult(position, adInfo, 1357002, null))
                        // Tracking runs after the callback and is skipped when adInfo is null.
                        adInfo?.let {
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
                    data.firstOrNull()?.let {
                        // The ecpm is applied to adInfo before onSuccess, so the price is set when
                        // the consumer receives the result.
                        applyEcpm(adInfo, it.ecpm)
                        // The ad is delivered with video muted.
                        it.setVideoMute(true)
                        callback.onSuccess(GdtRewardSignInFeedsTaskResult.successResult(position, it, adInfo))

                        adInfo?.let {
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
                }

                // When adError is null, both the callback and the tracking event fall back to code
                // 1357000 with no message.
                override fun onNoAD(adError: AdError?) {
                    callback.onResult(
                        GdtRewardSignInFeedsTaskResult.errorResult(
                            position,
                            adInfo,
                            adError?.errorCode ?: 1357000,
                            adError?.errorMsg
                        )
                    )

                    adInfo?.let {
                        val map = HashMap<String, String>()
                        map["ad_source"] = it.adSource.toString()
                        map["slotId"] = it.slotId
                        map["adCategory"] = it.category
                        map["location"] = it.location
                        map["req_id"] = it.localReqId
                        map["req_uid"] = it.reqUid
                        map["ext"] = AdTrackerUtil.buildErrorReport(adError?.errorCode ?: 1357000, adError?.errorMsg)
                        AdTracker.trackEvent("ad-77", map)
                    }
                }
            }
            // The bid token is passed to the loader together with the slot id.
            val adManager = NativeUnifiedAD(context, slotId, adUnifiedListener, adInfo?.bidToken)
            // Requests a single ad; the result arrives later through onADLoaded or onNoAD.
            adManager.loadData(1)
        } else {
            callback.onResult(GdtRewardSignInFeedsTaskResult.errorResult(position, adInfo, 1357003, null))
        }
    }
}
