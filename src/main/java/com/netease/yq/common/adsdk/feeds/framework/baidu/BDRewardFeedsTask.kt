/*
 * Loads one Baidu feed ad for a single slot and turns the outcome into a BDRewardFeedTaskResult
 * passed to a Task.Callback. execute checks the slot id and BDAdManager initialization first, then
 * asks BaiduNativeManager for a screen-sized feed ad; an anonymous FeedAdListener maps each SDK
 * outcome to success or failure. A loaded ad is accepted only when its ECPM level passes
 * checkEcpmValid, in which case the ECPM is applied to the AdInfo and the result price is set.
 * Every outcome except the empty-slot check is also tracked through reportFailure or
 * reportSuccess, and SDK callbacks are relayed to the listeners list.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RequestParameters
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

class BDRewardFeedsTask(context: Context, category: String?, insertedPos: Int,
                        ad: AdInfo?, private val slotId: String?, logger: PageWork.Logger,
                        private val extra: JSONObject?) :
    Task(context, category, insertedPos, ad, logger) {

    /**
     * Each SDK callback is relayed to every listener here after the task's own callback and
     * tracking have run.
     */
    private val listeners = ArrayList<BaiduNativeManager.FeedAdListener>()

    override fun getTaskName(): String {
        return "BDRewardFeedTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    /**
     * The empty-slot and uninitialized cases fail synchronously; every other outcome arrives later
     * through the SDK listener.
     */
    override fun execute(callback: Task.Callback) {
        val logTag = "BDRewardFeedTask-${getCategory()}-pos(${getInsertedPosition()})"
        // Fails with 1357001 before any request is made, and without a tracking event.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                BDRewardFeedTaskResult.factory.createFailure(
                    context,
                    getInsertedPosition(),
                    getAd(),
                    1357001,
                    null
                )
            )
            return
        }
        getLogger().log(AdType.BD,logTag, "execute slotId:$slotId initialized:${BDAdManager.isInitialized()}")
        // If the SDK is not ready, the else branch fails with 1357003 and tracks that failure.
        if (BDAdManager.isInitialized()) {
           // The requested width and height are the screen size in dp, truncated to Int.
           BaiduNativeManager(context, slotId,true).loadFeedAd(RequestParameters
               .Builder().setWidth(AndroidHelper.getScreenWidthDp().toInt()).setHeight(AndroidHelper.getScreenHeightDp().toInt())
               .build(),object:BaiduNativeManager.FeedAdListener{
               // The detail string joins the code and message with no separator, so code 40 with
               // message "x" gives "40x".
               override fun onNoAd(p0: Int, p1: String?, p2: NativeResponse?) {
                    getLogger().log(AdType.BD,logTag, "$p0  $p1")
                   reportFailure(1357002)
                   callback.onFailure(
                       BDRewardFeedTaskResult.factory.createFailure(
                           context,
                           getInsertedPosition(),
                           getAd(),
                           1357002,
                           "$p0$p1"
                       )
                   )
                   listeners.forEach {
                       it.onNoAd(p0,p1,p2)
                   }
               }

               // Only logs and relays; the task callback is not involved.
               override fun onLpClosed() {
                   getLogger().log(AdType.BD,logTag, "")
                   listeners.forEach {
                       it.onLpClosed()
                   }
               }

               // Reported with 1357006, the same code used when parsing the loaded ad throws.
               override fun onNativeFail(p0: Int, p1: String?, p2: NativeResponse?) {
                    getLogger().log(AdType.BD,logTag, "$p0  $p1")
                   reportFailure(1357006)
                   callback.onFailure(
                       BDRewardFeedTaskResult.factory.createFailure(
                           context,
                           getInsertedPosition(),
                           getAd(),
                           1357006,
                           "$p0$p1"
                       )
                   )
                   listeners.forEach {
                       it.onNativeFail(p0,p1,p2)
                   }
               }

               // Only the first response is used, but listeners receive the whole list on success.
               override fun onNativeLoad(p0: MutableList<NativeResponse>?) {
                    getLogger().log(AdType.BD,logTag, "")
                    try {
                        // A null or empty list fails with 1357002 in the else branch below.
                        if (p0 != null && p0.size > 0) {
                            val nativeResponse = p0.first()
                            getLogger().log(AdType.BD,logTag, "${nativeResponse.getECPMLevel()}")
                            // an empty ECPM level counts as 0
                            val ecpmDecimal = BigDecimal(
                                if (!TextUtils.isEmpty(nativeResponse.getECPMLevel())) nativeResponse.getECPMLevel() else "0"
                            )
                            // toInt drops the fraction, so a level of "123.9" is checked and
                            // applied as 123.
                            val ecpm = ecpmDecimal.toInt()
                            // An ECPM that fails the check is reported as 1357002 with an empty
                            // message, and listeners see onNativeFail(0, "", null).
                            if (checkEcpmValid(getAd(), ecpm)) {
                                getLogger().log(AdType.BD,logTag, "")
                                // Applied before createSuccess, so the result is built with the
                                // AdInfo that already carries this ECPM.
                                getAd()?.applyEcpm( ecpm)
                                val result = BDRewardFeedTaskResult.factory.createSuccess(
                                    context,
                                    getInsertedPosition(),
                                    nativeResponse,
                                    getAd()
                                )
                                // The price is the raw level divided by 100, kept to two places
                                // and rounded down: "1234.567" gives 12.34.
                                result.setPrice(ecpmDecimal.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                // The callback hears of success before the success event is
                                // tracked and before listeners are told.
                                callback.onSuccess(result)
                                reportSuccess()
                                listeners.forEach { it->
                                    it.onNativeLoad(p0)
                                }
                            } else {
                                getLogger().log(AdType.BD,logTag, "")
                                reportFailure(1357002)
                                callback.onFailure(
                                    BDRewardFeedTaskResult.factory.createFailure(
                                        context,
                                        getInsertedPosition(),
                                        getAd(),
                                        1357002,
                                        ""
                                    )
                                )
                                listeners.forEach {
                                    it.onNativeFail(0, "", null)
                                }
                            }
                        } else {
                            // Unlike the other failure paths, listeners are not notified here.
                            getLogger().log(AdType.BD,logTag, "百度激励信息流 onADLoaded 广告对象为空")
                            reportFailure(1357002)
                            callback.onFailure(
                                BDRewardFeedTaskResult.factory.createFailure(
                                    context,
                                    getInsertedPosition(),
                                    getAd(),
                                    1357002,
                                    ""
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the loaded ad becomes a 1357006 failure,
                        // and the exception message goes to listeners.
                        getLogger().log(AdType.BD,logTag, "${e.message}")
                        reportFailure(1357006)
                        callback.onFailure(
                            BDRewardFeedTaskResult.factory.createFailure(
                                context,
                                getInsertedPosition(),
                                getAd(),
                                1357006,
                                null
                            )
                        )
                        listeners.forEach {
                            it.onNativeFail(0, "${e.message}", null)
                        }
                    }
               }

               // Video download events are only logged and relayed; they do not change the task
               // result.
               override fun onVideoDownloadSuccess() {
                   getLogger().log(AdType.BD,logTag, "")
                   listeners.forEach {
                       it.onVideoDownloadSuccess()
                   }
               }

               override fun onVideoDownloadFailed() {
                   getLogger().log(AdType.BD,logTag, "")
                   listeners.forEach {
                       it.onVideoDownloadFailed()
                   }
               }

           })
        } else {
            reportFailure(1357003)
            callback.onFailure(
                BDRewardFeedTaskResult.factory.createFailure(
                    context,
                    getInsertedPosition(),
                    getAd(),
                    1357003,
                    null
                )
            )
        }
    }

    /**
     * Does nothing when the task has no AdInfo; otherwise sends the ad's source, slot, category,
     * location and request ids with an error report built from failReason.
     */
    fun reportFailure(failReason: Int) {
        val ad = getAd()
        ad ?: return
        val params: MutableMap<String, String> = HashMap()
        params["ad_source"] = ad.adSource.toString()
        params["slotId"] = ad.slotId
        params["adCategory"] = ad.category
        params["location"] = ad.location
        params["req_id"] = ad.localReqId
        params["req_uid"] = ad.reqUid
        params[""] = AdTrackerUtil.buildErrorReport(failReason,"")
        AdTracker.trackEvent("", params)
    }

    /**
     * Sends the same ad identifiers as reportFailure, but with a bid report built from the AdInfo
     * in place of an error report.
     */
    fun reportSuccess() {
        val ad = getAd()
        ad ?: return
        val params: MutableMap<String, String> = HashMap()
        params["ad_source"] = ad.adSource.toString()
        params["slotId"] = ad.slotId
        params["req_uid"] = ad.reqUid
        params["adCategory"] = ad.category
        params["location"] = ad.location
        params["req_id"] = ad.localReqId
        params[""] = AdTrackerUtil.buildBidReport(ad)
        AdTracker.trackEvent("", params)
    }

    /**
     * Returns -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAd()?.adSource ?: -1
    }

    companion object
}
