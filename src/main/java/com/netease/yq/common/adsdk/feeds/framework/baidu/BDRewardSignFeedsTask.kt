/*
 * Loads one Baidu feed ad for a slot and turns the outcome into a BDRewardSignFeedsTaskResult sent
 * to the Task callback. execute first checks the slot id and that the Baidu SDK is initialized,
 * then starts an asynchronous request. The listener takes the first returned NativeResponse,
 * parses its ecpmLevel string as a price and checks it with checkEcpmValid. It then reports either
 * success or a failure through handleFailure. The feedListeners list is shared with each success
 * result, so holders of that result are told of later loads and of failures.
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

class BDRewardSignFeedsTask(
        context: Context,
        category: String?,
        insertedPos: Int,
        ad: AdInfo?,
        private val slotId: String?,
        logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Holds the whole list from the latest onNativeLoad. Only its first element becomes the
     * result, but every registered listener receives the full list on success.
     */
    private var nativeAds: List<NativeResponse>? = null
    private val feedListeners = arrayListOf<BaiduNativeManager.FeedAdListener>()

    override fun getTaskName(): String {
        return "BDRewardSignFeedsTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    override fun getAdSource(): Int {
        return ad?.adSource ?: -1
    }

    // Logs and tracks the failure, reports it to the callback and notifies the registered listeners.
    private fun handleFailure(tag: String, callback: Callback, reason: String) {
        logger.log(AdType.BD, tag, reason)
        trackError(0,""+reason)
        callback.onFailure(
                BDRewardSignFeedsTaskResult.createFailure(
                        context,
                        insertedPos,
                        ad,
                        1357002,
                        reason
                )
        )
        feedListeners.forEach { item ->
            item.onNativeFail(0, reason, null)
        }
    }

    override fun execute(callback: Callback) {

        val tag = "BDRewardSignFeedsTask-${category}-pos($insertedPos)"

        // Null and empty slot ids fail at once with code 1357001. Unlike handleFailure, this path
        // does no logging, tracking or listener notification.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                    BDRewardSignFeedsTaskResult.createFailure(
                            context,
                            insertedPos,
                            ad,
                            1357001, null
                    )
            )
            return
        }

        logger.log(AdType.BD, tag, "execute slotId:${slotId} initialized:${BDAdManager.isInitialized()}")

        if (!BDAdManager.isInitialized()) {
            handleFailure(tag, callback, "百度sdk没有初始化")
            return;
        }

        // Width and height are the screen size in dp, truncated to whole numbers.
        val mNativeManager = BaiduNativeManager(context, slotId, true)
        mNativeManager.loadFeedAd(RequestParameters.Builder().setWidth(AndroidHelper.getScreenWidthDp().toInt())
                .setHeight(AndroidHelper.getScreenHeightDp().toInt()).build(), object : BaiduNativeManager.FeedAdListener {

            override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
                logger.log(AdType.BD, tag, "百度信息流 onNativeLoad")
                nativeAds = ads

                try {
                    logger.log(AdType.BD, tag, "百度信息流 onVideoDownloadSuccess")
                    // An empty or null list fails here. The return leaves onNativeLoad, so the
                    // ecpm checks below are skipped.
                    val nativeResponse = if (nativeAds == null || nativeAds?.size!! <= 0) {
                        handleFailure(tag, callback, "百度信息流 广告对象为空")
                        return
                    } else {
                        nativeAds?.first()
                    }

                    logger.log(AdType.BD, tag, "百度信息流 onVideoDownloadSuccess：" + nativeResponse?.ecpmLevel)

                    if (nativeResponse == null) {
                        handleFailure(tag, callback, "百度信息流 广告对象为空")
                    } else {
                        logger.log(AdType.BD, tag, "百度信息流 onNativeLoad ecpmLevel= " + nativeResponse.ecpmLevel);
                        // An empty ecpmLevel counts as a price of 0. A non-numeric value makes
                        // BigDecimal throw, and the catch below reports that as a load failure
                        // with the exception message.
                        val ecpmDecimal = BigDecimal(if (TextUtils.isEmpty(nativeResponse.ecpmLevel)) "0" else nativeResponse.ecpmLevel)
                        // toInt drops any fraction, so "1299.9" becomes 1299 for validation and
                        // applyEcpm.
                        val ecpm = ecpmDecimal.toInt()
                        val isValidSdkAd = checkEcpmValid(ad, ecpm)

                        if (isValidSdkAd) {
                            logger.log(AdType.BD, tag, "百度信息流 onNativeLoad isValidSdkAd")
                            // The ad's price is updated before the result is built and before
                            // trackLoaded, so the bid report reflects this ecpm.
                            ad?.applyEcpm(ecpm)
                            val result = BDRewardSignFeedsTaskResult.createSuccess(
                                    context,
                                    insertedPos,
                                    nativeResponse,
                                    ad,
                                    feedListeners
                            )
                            // The result's price is the raw level divided by 100 and floored to
                            // two decimals. For example, "1234" gives 12.34 and "1299.9" gives
                            // 12.99.
                            result.ecpm = ecpmDecimal.divide(BigDecimal("100"), 2, RoundingMode.FLOOR)
                            // The callback gets the result first, then the load is tracked, then
                            // shared listeners are notified with the full list.
                            callback.onSuccess(result)
                            trackLoaded()
                            feedListeners.forEach { item ->
                                item.onNativeLoad(nativeAds)
                            }
                        } else {
                            handleFailure(tag, callback, "百度信息流 广告价格不合法，无效广告")
                        }
                    }
                } catch (e: Exception) {
                    handleFailure(tag, callback, "百度信息流 广告加载异常 "+e.message)
                }
            }

            override fun onVideoDownloadSuccess() {
                logger.log(AdType.BD, tag, "百度信息流 onVideoDownloadSuccess")
            }

            override fun onVideoDownloadFailed() {
                logger.log(AdType.BD, tag, "百度信息流 onVideoDownloadFailed")
            }

            override fun onNativeFail(code: Int, message: String?, response: NativeResponse?) {
                logger.log(AdType.BD, tag, "百度信息流 onNativeFail $code  $message")
                handleFailure(tag, callback, "百度信息流  onNativeFail: $code $message")
            }

            override fun onLpClosed() {
                logger.log(AdType.BD, tag, "百度信息流 onLpClosed")
            }

            override fun onNoAd(code: Int, message: String?, response: NativeResponse?) {
                handleFailure(tag, callback, "百度信息流 无广告 $code $message")
            }

        })

    }

    /**
     * Nothing is tracked when the task has no AdInfo. The code and message go into the ext field
     * through AdTrackerUtil.buildErrorReport.
     */
    fun trackError(code: Int,errorMsg:String) {
        val ad = this.ad ?: return
        val para = HashMap<String, String>()
        para["ad_source"] = ad.adSource.toString()
        para["slotId"] = ad.slotId
        para["adCategory"] = ad.category
        para["location"] = ad.location
        para["req_id"] = ad.localReqId
        para["req_uid"] = ad.reqUid
        para["ext"] = AdTrackerUtil.buildErrorReport(code,errorMsg)
        AdTracker.trackEvent("ad-77", para)
    }

    /**
     * Like trackError, this does nothing without an AdInfo. Its ext field is built from the ad's
     * bid data instead of an error report.
     */
    fun trackLoaded() {
        val ad = this.ad ?: return
        val para = HashMap<String, String>()
        para["ad_source"] = ad.adSource.toString()
        para["slotId"] = ad.slotId
        para["req_uid"] = ad.reqUid
        para["adCategory"] = ad.category
        para["location"] = ad.location
        para["req_id"] = ad.localReqId
        para["ext"] = AdTrackerUtil.buildBidReport(ad)
        AdTracker.trackEvent("ad-66", para)
    }

    companion object

}
