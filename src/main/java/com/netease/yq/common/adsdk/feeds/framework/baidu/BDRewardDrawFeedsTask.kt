/*
 * Loads one Baidu portrait-video (draw) feed ad for a slot and reports the result to a
 * Task.Callback. execute first fails fast on an empty slot id or an SDK that is not initialised,
 * then starts an asynchronous load. The load's listener turns the SDK answer into a success or
 * failure result. On success, the first response's ecpm is checked, written into the shared
 * AdInfo, tracked and set as the result's price. The tracking helpers read only that AdInfo and
 * send event maps to AdTracker.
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

class BDRewardDrawFeedsTask(context : Context, category: String?, pos: Int, adInfo: AdInfo?, private val slotId:String?, logger: PageWork.Logger, private val extra: JSONObject?) :
    Task(context, category, pos, adInfo, logger) {

    private val listeners = ArrayList<BaiduNativeManager.FeedAdListener>()


    override fun execute(callback: Task.Callback) {
        val tag = "BDRewardDrawFeedsTask-${getCategory()}-pos(${getPos()})"
        // A null or empty slot id fails at once with code 1357001, before any logging, request or
        // tracking event.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(BDRewardFeedTaskResult.createFailure(getContext(), getPos(), getAdInfo(), 1357001, null))
            return
        }
        getLogger().log(AdType.BD, tag, "execute slotId:${slotId} initialized:${BDAdManager.isInitialized()}")
        // Without an initialised SDK no request is made; the else branch tracks and reports code
        // 1357003.
        if (BDAdManager.isInitialized()) {
            val nativeAd = BaiduNativeManager(getContext(), slotId, true)
            // The request size is the screen size in dp, truncated by toInt, so 392.7 dp is sent
            // as 392.
            val requestParameters = RequestParameters.Builder()
                .setWidth(AndroidHelper.getScreenWidthDp().toInt())
                .setHeight(AndroidHelper.getScreenHeightDp().toInt())
                .build()
            // The load is asynchronous: execute returns right away, and the callback is driven
            // only from the listener methods below.
            nativeAd.loadPortraitVideoAd(
                requestParameters,
                object : BaiduNativeManager.FeedAdListener {
                    // onNativeFail, onNoAd and each failing branch of onNativeLoad go through
                    // failWithMessage, so they all reach the callback with code 1357002 and their
                    // own message.
                    override fun onNativeFail(errCode: Int, msg: String?, res: NativeResponse?) {
                        getLogger().log(AdType.BD, tag, "onNativeFail $errCode  $msg")
                        failWithMessage(
                            tag,
                            callback,
                            "百度激励-draw信息流 广告加载异常 $errCode  $msg"
                        )
                    }

                    override fun onNativeLoad(responses: List<NativeResponse>?) {
                        try {
                            getLogger().log(AdType.BD, tag, "百度激励-draw信息流 onNativeLoad")
                            // Only the first response is used; any further responses in the list
                            // are ignored.
                            if (responses != null && responses.size > 0) {
                                val nativeResponse = responses.first()
                                if (nativeResponse != null) {
                                    getLogger().log(
                                        AdType.BD,
                                        tag,
                                        "百度激励-draw信息流 onNativeLoad ecpmLevel= ${nativeResponse?.ecpmLevel}"
                                    )
                                    // An empty ecpmLevel is read as "0". A non-numeric one makes
                                    // BigDecimal throw, which the catch below turns into a
                                    // failure.
                                    val ecpm = BigDecimal(if (!TextUtils.isEmpty(nativeResponse.ecpmLevel)) nativeResponse.ecpmLevel else "0")
                                    // The check and applyEcpm both use the truncated integer, so
                                    // "1234.5" is checked and applied as 1234.
                                    if (checkEcpmValid(getAdInfo(), ecpm.toInt())) {
                                        getLogger().log(AdType.BD, tag, "百度激励-draw信息流 onNativeLoad isValidSdkAd")
                                        val ad = getAdInfo()
                                        ad?.let {
                                            applyEcpm(it, ecpm.toInt())
                                        }
                                        // This runs after applyEcpm, so the ad info it reports
                                        // from already holds the applied value.
                                        trackLoadSuccess()
                                        // The price is set before onSuccess. An ecpm of 1234.5 is
                                        // divided by 100 and floored to two decimals, giving
                                        // 12.34.
                                        val task = BDRewardDrawFeedTaskResult.createSuccess(
                                            getContext(),
                                            getPos(),
                                            nativeResponse,
                                            getAdInfo()
                                        )
                                        // 百度的ecpm单位为分，需转成元再申明
                                        task.setPrice(ecpm.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                        callback.onSuccess(task)
                                    } else {
                                        failWithMessage(tag, callback, "百度激励-draw信息流 广告价格不合法，无效广告")
                                    }
                                } else {
                                    failWithMessage(tag, callback, "百度激励-draw信息流 广告对象为空1")
                                }
                            } else {
                                failWithMessage(tag, callback, "百度激励-draw信息流 广告对象为空2")
                            }
                        } catch (e: Exception) {
                            failWithMessage(tag, callback, "百度激励-draw信息流 广告加载异常 ${e.message}")
                        }

                    }

                    override fun onNoAd(errCode: Int, msg: String?, res: NativeResponse?) {
                        failWithMessage(tag, callback, "百度激励-draw信息流 无广告 $errCode $msg")
                    }

                    // The video-download and landing-page callbacks only log and never touch the
                    // task callback. The outcome depends only on the load, fail and no-ad
                    // callbacks.
                    override fun onVideoDownloadFailed() {
                        getLogger().log(AdType.BD, tag, "百度激励-draw信息流 onVideoDownloadFailed")
                    }

                    override fun onVideoDownloadSuccess() {
                        getLogger().log(AdType.BD, tag, "百度激励-draw信息流 onVideoDownloadSuccess")
                    }

                    override fun onLpClosed() {
                        getLogger().log(AdType.BD, tag, "百度激励-draw信息流 onLpClosed")
                    }
                }
            )

        } else {
            // Only this branch sends the load-failure event; an empty slot id and listener
            // failures reach the callback without it.
            trackLoadFailure(1357003)
            callback.onFailure(BDRewardFeedTaskResult.createFailure(getContext(), getPos(), getAdInfo(), 1357003, null))
        }
    }

    /**
     * Sends event "ad-77" with the ad info's identifiers and an error report for errorCode;
     * nothing is sent when there is no ad info.
     */
    fun trackLoadFailure(errorCode: Int) {
        val adInfo = getAdInfo()
        adInfo?.let {
            val params = HashMap<String, String>()
            params["ad_source"] = it.adSource.toString()
            params["slotId"] = it.slotId
            params["adCategory"] = it.category
            params["location"] = it.location
            params["req_id"] = it.localReqId
            params["req_uid"] = it.reqUid
            params["ext"] =
                AdTrackerUtil.buildErrorReport(errorCode, "")
            AdTracker.trackEvent("ad-77", params)
        }
    }

    /**
     * Sends event "ad-66" with the same identifiers and a bid report built from the ad info; it is
     * skipped when the ad info is null.
     */
    fun trackLoadSuccess() {
        val adInfo = getAdInfo()
        adInfo?.let {
            val params = HashMap<String, String>()
            params["ad_source"] = it.adSource.toString()
            params["slotId"] = it.slotId
            params["req_uid"] = it.reqUid
            params["adCategory"] = it.category
            params["location"] = it.location
            params["req_id"] = it.localReqId
            params["ext"] = AdTrackerUtil.buildBidReport(it)
            AdTracker.trackEvent("ad-66", params)
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when no ad info is attached.
        return getAdInfo()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "BDRewardDrawFeedsTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object {}

    /**
     * The message is both logged and carried as the result's error message, under the fixed code
     * 1357002.
     */
    private fun failWithMessage(tag: String, callback: Task.Callback, msg: String) {
        getLogger().log(
            AdType.BD,
            tag,
            msg
        )

        callback.onFailure(
            BDRewardDrawFeedTaskResult.createFailure(
                getContext(),
                getPos(),
                getAdInfo(),
                1357002,
                msg
            )
        )
    }
}
