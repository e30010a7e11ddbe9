/*
 * Requests one Octopus native feed ad for a slot and reports the outcome to a Task.Callback.
 * execute checks the slot, library initialization and that the context is an Activity, and each
 * check fails with its own code. It then creates a NativeAd whose listener turns the library's
 * response into a ZYTaskResult. A response is accepted only when its price passes checkEcpmValid.
 * Failures send an ad-77 tracking event and accepted loads send an ad-66 bid event. The NativeAd
 * is kept in nativeAds under the inserted position so the success result can carry it as the
 * bidding object.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.app.Activity
import android.content.Context

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdListener
import com.octopus.ad.NativeAdResponse

class ZYTask(context: Context,
             category: String?,
             pos: Int,
             ad: AdInfo?,
             slotId: String?,
             logger: PageWork.Logger) : Task(context, category, pos, ad, logger) {

    private val slotId = slotId
    /**
     * Keyed by inserted position; onAdLoaded reads from it to attach the loader to the result.
     */
    private val nativeAds = HashMap<Int, NativeAd>()

    override fun execute(callback: Task.Callback) {
        val tag = "TAG-${getCategory()}-pos(${getInsertedPos()})"
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(ZYTaskResult.failure(getInsertedPos(), getAd(), 1357001, null))
            return
        }
        getLogger().log(AdType.ZY, tag, "execute slotId:$slotId initialized:${ZYAdManager.isInitialized()}")
        if (ZYAdManager.isInitialized()) {
            // A context that is not an Activity fails with 1357007 before any ad is created.
            if (getContext() is Activity) {
                val ad = NativeAd(getContext(), slotId, object : NativeAdListener {
                    override fun onAdFailed(errCode: Int) {

                        // The library's error code is passed through, and the message names the
                        // slot.
                        callback.onFailure(ZYTaskResult.failure(getInsertedPos(), getAd(), errCode, "ZYTask_slotId_$slotId"))

                        // Tracking runs only when ad info exists; the callback has already been
                        // told in either case.
                        val params = HashMap<String, String>()
                        getAd()?.run {
                            params["ad_source"] = this.adSource.toString()
                            params["slotId"] = this.slotId
                            params["adCategory"] = this.category
                            params["location"] = this.location
                            params["req_id"] = this.localReqId
                            params["req_uid"] = this.reqUid
                            // buildErrorReport gets the library code here and 1357002 in the
                            // price-rejected branch, with an empty message in both.
                            val extro = com.netease.yq.common.adsdk.aggregation.AdTrackerUtil.buildErrorReport(errCode, "")

                            params["ext"] = extro
                            com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-77", params)
                        }
                    }

                    override fun onAdLoaded(zyAd: NativeAdResponse?) {
                        // A null response gives price 0, and the null check below then routes it
                        // to the rejection branch.
                        val price = zyAd?.getPrice()?:0
                        // A missing response or a rejected price fails with 1357002, a code
                        // separate from those the library reports.
                        if (zyAd == null || !getAd().checkEcpmValid(price)) {
                            callback.onFailure(ZYTaskResult.failure(getInsertedPos(), getAd(), 1357002, null))

                            val params = HashMap<String, String>()
                            getAd()?.run {
                                params["ad_source"] = this.adSource.toString()
                                params["slotId"] = this.slotId
                                params["adCategory"] = this.category
                                params["location"] = this.location
                                params["req_id"] = this.localReqId
                                params["req_uid"] = this.reqUid
                                val extro = com.netease.yq.common.adsdk.aggregation.AdTrackerUtil.buildErrorReport(1357002, "")

                                params["ext"] = extro
                                com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-77", params)
                            }
                        } else {
                            // The accepted price is written into the ad info before the result and
                            // the bid report are built, so buildBidReport sees the applied price.
                            getAd().applyEcpm(price)
                            // The loader is taken from nativeAds, not from the local ad variable.
                            callback.onSuccess(ZYTaskResult.success(getInsertedPos(), zyAd, nativeAds[getInsertedPos()], getAd()))

                            val params = HashMap<String, String>()
                            getAd()?.run {
                                params["ad_source"] = this.adSource.toString()
                                params["slotId"] = this.slotId
                                params["req_uid"] = this.reqUid
                                params["adCategory"] = this.category
                                params["location"] = this.location
                                params["req_id"] = this.localReqId
                                params["ext"] = com.netease.yq.common.adsdk.aggregation.AdTrackerUtil.buildBidReport(this);
                                com.netease.yq.common.adsdk.track.AdTracker.trackEvent("ad-66", params)
                            }
                        }
                    }
                });
                ad.loadAd()
                ad.openAdInNativeBrowser(true)
                // Stored under this task's position so the success branch can look it up.
                nativeAds[getInsertedPos()] = ad
            } else {
                callback.onFailure(ZYTaskResult.failure(getInsertedPos(), getAd(), 1357007, null))
            }
        } else {
            callback.onFailure(ZYTaskResult.failure(getInsertedPos(), getAd(), 1357003, null))
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no ad info.
        return getAd()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "ZYTask"
    }

    companion object
}
