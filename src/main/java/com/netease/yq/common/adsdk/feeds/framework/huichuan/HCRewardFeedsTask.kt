/*
 * Requests a native ad for a reward feed slot from a second ad SDK and reports the outcome through
 * the framework Callback as an HCRewardFeedsTaskResult; on success the extra JSON travels with the
 * result. execute fails at once when the slot id is missing or the SDK manager is not initialized;
 * otherwise NativeAd.getAd answers through an AdListener. onAdLoaded keeps only the first ad,
 * turns its price into an int ecpm, checks it, applies it to adInfo and reports success. Empty
 * lists, rejected prices, SDK errors and exceptions thrown in that handler become failures with
 * their own codes. reportError and reportLoaded send the matching tracking events.
 */
package com.netease.yq.common.adsdk.feeds.framework.huichuan

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.huichuan.HCAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.noah.api.AdError
import com.noah.api.NativeAd
import com.noah.api.RequestInfo
import org.json.JSONObject
import java.math.BigDecimal

/**
 * The task never reads extra itself; extra is only handed to the success result.
 */
class HCRewardFeedsTask(
    context: Context, category: String?, insertedPos: Int,
    ad: AdInfo?, private val slotId: String?, logger: PageWork.Logger, private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    companion object {
        const val TAG = "HCRewardFeedsTask"
    }

    override fun execute(callback: Callback) {
        val logTag: String = "$TAG-${getCategory()}-pos(${getInsertedPos()})";
        // A missing slot fails without calling reportError, unlike the other failure paths in this
        // method.
        if (null == slotId || slotId.isEmpty()) {
            callback.onFailure(
                HCRewardFeedsTaskResult.failure(
                    getInsertedPos(),
                    getAdInfo(),
                    1357001,
                    null
                )
            )
            return
        }

        logger.log(
            AdType.HC,
            logTag,
            "execute slotId:${slotId} initialized:${HCAdManager.isInitialized()}"
        )
        if (HCAdManager.isInitialized()) {

            val requestInfo = RequestInfo()
            // This flag is set on the request before getAd is called.
            requestInfo.needDownloadConfirm = true
            // Only onAdLoaded and onAdError reach the callback; the remaining listener methods
            // only log.
            NativeAd.getAd(context, slotId, requestInfo, object : NativeAd.AdListener {

                override fun onAdLoaded(nativeAds: List<NativeAd>?) {

                    AdLog.log(TAG, "")
                    try {
                        // Elvis binds tighter than >, so a null list is treated as size 0 and
                        // takes the failure branch.
                        if (nativeAds?.size ?: 0 > 0) {
                            AdLog.log(TAG, "" + nativeAds?.get(0))
                            // A null price becomes 0.0, and toInt drops the fraction, so a price
                            // of 12.9 reaches the ecpm check as 12.
                            var price = BigDecimal(nativeAds?.get(0)?.price ?: 0.0).toInt()
                            AdLog.log(TAG, "" + nativeAds?.get(0)?.price)
                            // A rejected price is reported with the same code that onAdError uses.
                            if (!adInfo.checkEcpmValid(price)) {
                                callback.onFailure(
                                    HCRewardFeedsTaskResult.failure(
                                        getInsertedPos(),
                                        getAdInfo(),
                                        1357000,
                                        ""
                                    )
                                )
                                reportError(1357000, "")
                            } else {
                                adInfo?.apply {
                                    adInfo!!.applyEcpm(price)
                                }
                                // The ad passed on is always the first in the list, whatever its
                                // size.
                                callback.onSuccess(
                                    HCRewardFeedsTaskResult.success(
                                        getInsertedPos(),
                                        nativeAds!![0],
                                        adInfo, extra
                                    )
                                )
                                // Tracked only after applyEcpm has run on adInfo.
                                reportLoaded()
                            }
                        } else {
                            callback.onFailure(
                                HCRewardFeedsTaskResult.failure(
                                    getInsertedPos(),
                                    getAdInfo(),
                                    1357002,
                                    ""
                                )
                            )
                            reportError(1357002, "")
                        }
                    } catch (ex: Exception) {
                        callback.onFailure(
                            HCRewardFeedsTaskResult.failure(
                                getInsertedPos(),
                                getAdInfo(),
                                1357006,
                                "" + ex.message
                            )
                        )
                        reportError(1357006, "" + ex.message)
                    }
                }

                override fun onAdError(adError: AdError?) {
                    // For example, code 5 with message "x" gives "5 msg=x" below; a null adError
                    // gives "null msg=null".
                    AdLog.d(TAG, "" + adError?.errorCode + " " + adError?.errorMessage)
                    callback.onFailure(
                        HCRewardFeedsTaskResult.failure(
                            getInsertedPos(),
                            getAdInfo(),
                            1357000,
                            "" + adError?.errorCode + " msg=" + adError?.errorMessage
                        )
                    )
                    reportError(
                        1357000,
                        "" + adError?.errorCode + " msg=" + adError?.errorMessage
                    )
                }

                // These three callbacks only log, so shown, clicked and closed events are not
                // passed to the task callback or tracked.
                override fun onAdClosed(p0: NativeAd?) {
                    AdLog.log(TAG, "")
                }

                override fun onAdClicked(p0: NativeAd?) {
                    AdLog.log(TAG, "")
                }

                override fun onAdShown(p0: NativeAd?) {
                    AdLog.log(TAG, "")

                }

                override fun onAdEvent(p0: NativeAd?, p1: Int, p2: Any?) {
                    AdLog.log(TAG, "" + p1 + "  " + p2)
                }

                override fun onDownloadStatusChanged(ad: NativeAd?, p1: Int) {
                    AdLog.log(TAG, "" + p1)
                }
            })
        } else {
            // Unlike the missing-slot case, this path also sends an error tracking event.
            callback.onFailure(
                HCRewardFeedsTaskResult.failure(
                    getInsertedPos(),
                    getAdInfo(),
                    1357003,
                    ""
                )
            )
            reportError(1357003, "")
        }

    }


    /**
     * Nothing is sent when adInfo is null; otherwise the fields match those used by the loaded
     * report, plus an error entry built from code and errorMsg.
     */
    fun reportError(code: Int, errorMsg: String) {
        val map = hashMapOf<String, String>()
        adInfo?.apply {
            map["ad_source"] = this.adSource.toString()
            map["slotId"] = this.slotId
            map["adCategory"] = this.category
            map["location"] = this.location
            map["req_id"] = this.localReqId
            map["req_uid"] = this.reqUid
            map[""] = AdTrackerUtil.buildErrorReport(code, errorMsg)
            AdTracker.trackEvent("", map)
        }
    }

    /**
     * Called only on the success path, after the price has been applied to adInfo.
     */
    fun reportLoaded() {
        val map = hashMapOf<String, String>()
        adInfo?.apply {
            map["ad_source"] = this.adSource.toString()
            map["slotId"] = this.slotId
            map["req_uid"] = this.reqUid
            map["adCategory"] = this.category
            map["location"] = this.location
            map["req_id"] = this.localReqId
            map[""] = AdTrackerUtil.buildBidReport(this)
            AdTracker.trackEvent("", map)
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
