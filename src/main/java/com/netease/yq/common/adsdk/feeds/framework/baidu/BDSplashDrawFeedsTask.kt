/*
 * Loads a Baidu portrait video ad for a splash draw-feed slot and reports one
 * BDSplashDrawFeedsTaskResult through the Task callback. The constructor reads boot parameters
 * from extra; these pick the position id passed to BaiduNativeManager, depending on whether this
 * is a hot boot. execute validates the slot and SDK state and requests an ad sized to the screen
 * in dp. In onNativeLoad it prices the first response and gates it with checkEcpmValid. Every
 * load-side failure goes through reportFailure, which logs the cause and returns code 1357002.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils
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

/**
 * BDSplashDrawFeedsTask 开屏信息流广告任务
 */
class BDSplashDrawFeedsTask constructor(
    context: Context, category: String?, insertedPos: Int, ad: AdInfo?,
    private val slotId: String?, extra: JSONObject?, logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    private val normalPos: Int
    private val hotBootPos: Int
    /**
     * Chooses between hotBootPos and normalPos in execute and appears in the log name.
     */
    private val hotBoot: Boolean

    /**
     * The three boot fields are fixed here from the first, second and third values returned by
     * parseBootParams and never change afterwards.
     */
    init {
        val bootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = bootParams.first
        normalPos = bootParams.second
        hotBootPos = bootParams.third
    }
    
    override fun execute(callback: Callback) {
        // For category "feed", position 2 and a cold start, the name is
        // "BDSplashDrawFeedsTask-feed-pos(2)-hotBoot(false)".
        val name = "BDSplashDrawFeedsTask-$category-pos($position)-hotBoot($hotBoot)"
        // A null or empty slot id fails with 1357001 before anything is logged or the SDK is
        // touched.
        if (slotId.isNullOrEmpty()) {
            callback.onError(
                BDSplashDrawFeedsTaskResult.createFailure(
                    context, position, adInfo,
                    1357001, null
                )
            )
            return
        }
        logger.log(
            AdType.BD, name,
            "execute slotId:$slotId initialized:${BDAdManager.isInitialized()}"
        )

        if (BDAdManager.isInitialized()) {
            // hotBoot true uses hotBootPos, otherwise normalPos; the chosen value becomes the
            // fourth argument to the manager.
            val posId: Int = if (hotBoot) {
                hotBootPos
            } else {
                normalPos
            }
            val baiduNativeManager = BaiduNativeManager(context, slotId, true, posId)
            // Screen width and height in dp are truncated to Int, so 392.7 dp becomes 392.
            val builder = RequestParameters.Builder()
                .setWidth(AndroidHelper.getScreenWidthDp().toInt())
                .setHeight(AndroidHelper.getScreenHeightDp().toInt())
            baiduNativeManager.loadPortraitVideoAd(builder.build(),
                object : BaiduNativeManager.FeedAdListener {
                    override fun onNativeLoad(p0: MutableList<NativeResponse>?) {
                        try {
                            logger.log(AdType.BD, name, "百度 draw onNativeLoad")
                            p0?.let { nativeResponses ->
                                if (nativeResponses.isNotEmpty()) {
                                    // Only the first response is used; any others in the list are
                                    // ignored.
                                    val nativeResponse = nativeResponses[0]
                                    if (nativeResponse == null) {
                                        reportFailure(name, callback, "广告对象为空")
                                        // Because let is inline, this return leaves onNativeLoad
                                        // itself, so no success path runs when the first element
                                        // is null.
                                        return
                                    }
                                    logger.log(
                                        AdType.BD,
                                        name,
                                        "onNativeLoad ecpmLevel= " + nativeResponse.ecpmLevel
                                    )
                                    // An empty or null ecpmLevel is read as "0", giving an ecpm of
                                    // 0, and checkEcpmValid decides whether that passes. A
                                    // non-numeric string throws and goes to the catch.
                                    val ecpmLevel =
                                        BigDecimal(if (TextUtils.isEmpty(nativeResponse.ecpmLevel)) "0" else nativeResponse.ecpmLevel)
                                    val ecpm = ecpmLevel.toInt()
                                    if (checkEcpmValid(adInfo, ecpm)) {
                                        logger.log(AdType.BD, name, "onNativeLoad isValidSdkAd")
                                        adInfo?.applyEcpm(ecpm)
                                        val result = BDSplashDrawFeedsTaskResult.createSuccess(
                                            context, position, nativeResponse, adInfo
                                        )
                                        // Uses the same scale as the reward task: "2550" gives
                                        // 25.50, and anything beyond two decimals is floored away.
                                        result.setEcpm(ecpmLevel.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                        callback.onSuccess(result)
                                    } else {
                                        reportFailure(name, callback, "广告价格不合法，无效广告")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in this block, including one from the parse above or
                            // from onSuccess, is reported through reportFailure with the
                            // exception's message.
                            reportFailure(name, callback, "广告加载异常 ${e.message}")
                        }
                    }

                    /*
                     * 失败回调，由接口返回
                     */
                    override fun onNativeFail(
                        p0: Int,
                        p1: String?,
                        p2: NativeResponse?
                    ) {
                        logger.log(AdType.BD, name, "onNativeFail $p0  $p1")
                        reportFailure(name, callback, "广告加载异常 $p0  $p1")
                    }

                    // Handled like onNativeFail, with the same code 1357002; only the message text
                    // differs.
                    override fun onNoAd(p0: Int, p1: String?, p2: NativeResponse?) {
                        reportFailure(name, callback, "无广告 $p0 $p1")
                    }

                    // Download and landing-page events are only logged and never reach the
                    // callback.
                    override fun onVideoDownloadSuccess() {
                        logger.log(AdType.BD, name, "onVideoDownloadSuccess")
                    }

                    override fun onVideoDownloadFailed() {
                        logger.log(AdType.BD, name, "onVideoDownloadFailed")
                    }

                    override fun onLpClosed() {
                        logger.log(AdType.BD, name, "onLpClosed")
                    }
                })
        } else {
            // An uninitialised SDK fails with 1357003 and no message.
            callback.onError(
                BDSplashDrawFeedsTaskResult.createFailure(
                    context, position, adInfo,
                    1357003, null
                )
            )
        }
    }

    /**
     * Every failure routed here uses code 1357002 whatever the cause. The cause appears only in
     * msg, which is also logged under the task name.
     */
    private fun reportFailure(name: String, callback: Callback, msg: String) {
        logger.log(AdType.BD, name, msg)
        callback.onError(
            BDSplashDrawFeedsTaskResult.createFailure(
                context,
                position,
                adInfo,
                1357002,
                msg
            )
        )
    }

    override fun getAdSource(): Int {
        // Returns -1 when adInfo is null.
        return adInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "BDSplashDrawFeedsTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object
}
