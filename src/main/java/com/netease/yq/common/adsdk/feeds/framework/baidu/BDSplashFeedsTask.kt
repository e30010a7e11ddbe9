/*
 * Loads a Baidu native feed ad for one slot position and reports the outcome to a Task.Callback as
 * a BDSplashFeedsTaskResult. execute first checks that a slot id is configured and then that the
 * Baidu SDK is initialized, failing with a distinct code for each. It then requests ads, using a
 * limit chosen by whether this is a hot boot. The SDK's listener either builds a success result
 * from the first returned ad once its price passes the AdInfo check, or routes through
 * reportFailure. FeedAdListener objects in listeners get the same load and failure events after
 * the callback has been told.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RequestParameters
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

class BDSplashFeedsTask(
    context: Context, category: String?, insertedPos: Int, ad: AdInfo?,
    private val slotId: String?,
    extra: JSONObject?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    private val hotBoot: Boolean
    private val coldBootLimit: Int
    private val hotBootLimit: Int
    /**
     * Extra listeners that are sent every load result and every failure reported by this task; the
     * list is also handed to each success result.
     */
    private val listeners = ArrayList<BaiduNativeManager.FeedAdListener>()

    /**
     * Unpacks the parsed triple by position: first is the hot-boot flag, second the cold-boot
     * limit, third the hot-boot limit, so the order here must match parseBootParams.
     */
    init {

        val bootParams = AggregationAdUtil.instance.parseBootParams(extra)
        hotBoot = bootParams.first
        coldBootLimit = bootParams.second
        hotBootLimit = bootParams.third

    }

    /**
     * Shared failure path: logs, delivers a result with code 1357002 and the given message, then
     * notifies every extra listener with code 0 and no response, so listeners hear of the failure
     * only after the callback.
     */
    private fun reportFailure(
        tag: String,
        callback: Task.Callback,
        msg: String
    ) {
        logger.log(AdType.BD, tag, msg)
        // 1357002: load failed
        callback.onResult(
            BDSplashFeedsTaskResult.createFailure(
                context,
                position,
                adInfo,
                1357002,
                msg
            )
        )
        listeners.forEach {
            it.onNativeFail(0, msg, null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(callback: Task.Callback) {
        // The tag carries category, position and boot mode so log lines from several tasks can be
        // told apart.
        val selfTag = "BDSplashFeedTask-$category-pos($position)-hotBoot($hotBoot)"
        if (slotId.isNullOrEmpty()) {
            // 1357001: no slot id configured
            callback.onResult(
                BDSplashFeedsTaskResult.createFailure(
                    context,
                    position,
                    adInfo,
                    1357001,
                    null
                )
            )
            return
        }
        logger.log(AdType.BD, selfTag, "execute slotId:$slotId initialized:" + BDAdManager.isInitialized())
        if (BDAdManager.isInitialized()) {
            // Picks which configured limit goes to the manager: for example, with hotBoot true, a
            // cold limit of 3 and a hot limit of 5, the manager gets 5.
            val feedsLimit = if (hotBoot) hotBootLimit else coldBootLimit
            val bdManager = BaiduNativeManager(context, slotId, true, feedsLimit)
            bdManager.loadFeedAd(
                RequestParameters.Builder().run {
                    // The request size is the screen size in dp, truncated by toInt, so 392.7 dp
                    // becomes 392.
                    setWidth(AndroidHelper.getScreenWidthDp().toInt())
                    setHeight(AndroidHelper.getScreenHeightDp().toInt())
                    build()
                }, object : BaiduNativeManager.FeedAdListener {
                    override fun onLpClosed() {
                        logger.log(AdType.BD, selfTag, "onLpClosed")
                    }

                    override fun onVideoDownloadSuccess() {
                        logger.log(AdType.BD, selfTag, "onVideoDownloadSuccess")
                    }

                    override fun onVideoDownloadFailed() {
                        logger.log(AdType.BD, selfTag, "onVideoDownloadFailed")
                    }

                    // A no-ad response is handled like a load failure and takes the same code
                    // 1357002 path.
                    override fun onNoAd(
                        code: Int,
                        msg: String?,
                        response: NativeResponse?
                    ) {
                        reportFailure(
                            selfTag,
                            callback,
                            "无广告 ${code} ${msg}"
                        )
                    }

                    override fun onNativeFail(
                        code: Int, msg: String, nrContent: NativeResponse?
                    ) {
                        logger.log(AdType.BD, selfTag, "onNativeFail ${code}  ${msg}")
                        reportFailure(
                            selfTag,
                            callback,
                            "广告加载失败 ${code} ${msg}"
                        )
                    }

                    // Only the first entry is used; a null or empty list is logged and nothing
                    // further happens, so neither the callback nor the extra listeners are called.
                    override fun onNativeLoad(list: MutableList<NativeResponse?>?) {
                        try {
                            logger.log(AdType.BD, selfTag, "百度onNativeLoad")
                            if (list != null && list.size > 0) {

                                val ad = list.first()

                                if (ad != null) {
                                    logger.log(
                                        AdType.BD,
                                        selfTag,
                                        "onNativeLoad ecpmLevel= " + ad.ecpmLevel
                                    )
                                    // A null or empty eCPM level is read as 0; a string BigDecimal
                                    // cannot parse throws, and the catch below turns that into a
                                    // failure.
                                    val ecpm = ad.ecpmLevel.run {
                                        BigDecimal(if (isNullOrEmpty()) "0" else this)
                                    }
                                    // The price check and applyEcpm both use the whole-number
                                    // part, so "1234.5" is checked and applied as 1234.
                                    if (adInfo.checkEcpmValid(ecpm.toInt())) {
                                        logger.log(AdType.BD, selfTag, "onNativeLoad isValidSdkAd")
                                        adInfo?.applyEcpm(ecpm.toInt())
                                        val result = BDSplashFeedsTaskResult.createSuccess(
                                            context, position,
                                            ad, adInfo, listeners
                                        )
                                        // The result keeps the price divided by 100 and floored to
                                        // two decimals, so 1234.5 becomes 12.34 (12.345 floored);
                                        // it reaches adInfo only if setAdInfo is later called on
                                        // the result.
                                        result.setEcpm(
                                            ecpm.divide(
                                                BigDecimal("100"),
                                                2,
                                                RoundingMode.FLOOR
                                            )
                                        )
                                        callback.onSuccess(result)
                                    } else {
                                        reportFailure(
                                            selfTag,
                                            callback,
                                            "广告价格不合法，无效广告"
                                        )
                                    }
                                    // Extra listeners receive the full list whether or not the
                                    // price check passed, always after the callback has been told.
                                    listeners.forEach {
                                        it.onNativeLoad(list)
                                    }
                                } else {
                                    reportFailure(
                                        selfTag,
                                        callback,
                                        "广告对象为空"
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // An exception thrown while handling the loaded list is reported as a
                            // load failure that includes the exception message.
                            reportFailure(
                                selfTag,
                                callback,
                                "广告加载异常 ${e.message}"
                            )
                        }
                    }
                }
            )
        } else {
            // 1357003: Baidu SDK not initialized
            callback.onResult(
                BDSplashFeedsTaskResult.createFailure(
                    context,
                    position,
                    adInfo,
                    1357003,
                    null
                )
            )
        }
    }

    /**
     * Uses the ad info's priority, or -1 when there is no ad info.
     */
    override fun getPriority(): Int {
        return adInfo?.getPriority() ?: -1
    }

    override fun getTaskName(): String {
        return "BDSplashFeedTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object
}
