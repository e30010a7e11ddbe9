/*
 * Loads a Baidu rewarded video for one slot and turns the outcome into a BDRewardTaskResult, which
 * it delivers through the Task callback. execute first checks the slot id and SDK initialisation.
 * It then builds a RewardVideoAd whose listener logs each SDK event and relays it to every entry
 * in the shared listeners list. When the ad loads, handleLoadSuccess parses the ad's ecpmLevel and
 * gates it with checkEcpmValid. It then either hands a success result, carrying the ad and that
 * same list, to the callback or reports an error. Error and valid-load events go to AdTracker only
 * when adInfo is present.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

/**
 * BDRewardTask 百度激励广告任务
 */
class BDRewardTask constructor(
    context: Context, category: String?, insertedPos: Int, ad: AdInfo?,
    private val slotId: String?, logger: PageWork.Logger, private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {
    /**
     * The same list instance is passed to createSuccess, so whatever it holds when an SDK event
     * fires receives that event; nothing in this class adds to it.
     */
    private val listeners: ArrayList<RewardVideoAdListener> = arrayListOf()
    /**
     * Set in execute just before load() and read back in handleLoadSuccess once onAdLoaded fires.
     */
    private var rewardVideoAd: RewardVideoAd? = null
    /**
     * Called from onAdLoaded. Any exception while parsing or building the result ends in the catch
     * branch with code 1357006 instead of escaping into the SDK callback. For example, a null or
     * non-numeric ecpmLevel makes the BigDecimal constructor throw.
     */
    private fun handleLoadSuccess(callback: Callback, tag: String) {
        try {
            AdLog.log(
                "BDRewardTask",
                "百度激励 onLoadSuccessAd ecmp=" + rewardVideoAd?.ecpmLevel
            )
            val ecpmLevel = BigDecimal(rewardVideoAd?.ecpmLevel)
            // toInt drops the fraction, so an ecpmLevel of "1234.56" gives an ecpm of 1234.
            val ecpm = ecpmLevel.toInt()
            if (checkEcpmValid(adInfo, ecpm)) {
                logger.log(AdType.BD, tag, "百度激励 onLoadSuccessAd 有效广告")
                adInfo?.applyEcpm(ecpm)
                val result = BDRewardTaskResult.createSuccess(
                    context, position, rewardVideoAd, listeners, adInfo
                )
                // The price is ecpmLevel divided by 100 and floored to two decimals: "1234" gives
                // 12.34 and "1299.9" gives 12.99.
                result.setPrice(ecpmLevel.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                callback.onSuccess(result)
                // Sent only on the valid branch; the rejected branch below reports code 1357002
                // and returns an error result instead.
                reportValidAd()
            } else {
                logger.log(AdType.BD, tag, "百度激励 onLoadSuccessAd 无效广告")
                reportError(1357002, "百度激励 无效广告")
                callback.onError(
                    BDRewardTaskResult.createError(
                        context, position, adInfo,
                        1357002, "百度激励 无效广告"
                    )
                )
            }
        } catch (e: Exception) {
            logger.log(AdType.BD, tag, "百度激励 onLoadSuccessAd 异常 ${e.message}")
            reportError(1357006, "百度激励 异常 ${e.message}")
            callback.onError(
                BDRewardTaskResult.createError(
                    context,
                    position,
                    adInfo,
                    1357006,
                    "百度激励 异常 ${e.message}"
                )
            )
        }
    }

    override fun execute(callback: Callback) {
        // For category "feed" and position 3 the tag is "BDRewardTask-feed-pos(3)"; it prefixes
        // every log line for this load.
        val tag = "BDRewardTask-${category}-pos($position)"
        // Null and "" are both rejected before the SDK is touched, with code 1357001 and no
        // message.
        if (slotId.isNullOrEmpty()) {
            reportError(1357001, "")
            callback.onError(
                BDRewardTaskResult.createError(
                    context,
                    position,
                    adInfo,
                    1357001,
                    null
                )
            )
            return
        }
        logger.log(AdType.BD, tag, "execute slotId:$slotId initialized:${BDAdManager.isInitialized()}")
        // When the SDK is not initialised, the else branch returns code 1357003 without calling
        // reportError.
        if (BDAdManager.isInitialized()) {
            val rewardVideoAdListener: RewardVideoAdListener =
                object : RewardVideoAdListener {
                    override fun onAdLoaded() {
                        logger.log(AdType.BD, tag, "百度激励 onAdLoaded")
                        // Each event is relayed to the list before any handling of its own here,
                        // so for onAdLoaded the list sees the load before the price check runs.
                        listeners.forEach {
                            it.onAdLoaded()
                        }
                        handleLoadSuccess(callback, tag)
                    }

                    override fun onVideoDownloadSuccess() {
                        logger.log(AdType.BD, tag, "百度激励 onVideoDownloadSuccess")
                        listeners.forEach {
                            it.onVideoDownloadSuccess()
                        }
                    }

                    override fun onVideoDownloadFailed() {
                        logger.log(AdType.BD, tag, "百度激励 onVideoDownloadFailed")
                        listeners.forEach {
                            it.onVideoDownloadFailed()
                        }
                    }

                    override fun playCompletion() {
                        logger.log(AdType.BD, tag, "百度激励 playCompletion")
                        listeners.forEach {
                            it.playCompletion()
                        }
                    }

                    override fun onAdShow() {
                        logger.log(AdType.BD, tag, "百度激励 onAdShow")
                        listeners.forEach {
                            it.onAdShow()
                        }
                    }

                    override fun onAdClick() {
                        logger.log(AdType.BD, tag, "百度激励 onAdClick")
                        listeners.forEach {
                            it.onAdClick()
                        }
                    }

                    override fun onAdClose(p0: Float) {
                        logger.log(AdType.BD, tag, "百度激励 onAdClose")
                        listeners.forEach {
                            it.onAdClose(p0)
                        }
                    }

                    // A load failure is relayed to the list and tracked with 1357006 and the SDK's
                    // raw message. The callback then receives the same code with the message
                    // prefixed.
                    override fun onAdFailed(s: String?) {
                        logger.log(AdType.BD, tag, "百度激励 onAdFailed $s")
                        listeners.forEach {
                            it.onAdFailed(s)
                        }
                        reportError(1357006, "$s")
                        callback.onError(
                            BDRewardTaskResult.createError(
                                context,
                                position,
                                adInfo,
                                1357006,
                                "百度激励 $s"
                            )
                        )
                    }

                    override fun onRewardVerify(p0: Boolean) {
                        logger.log(AdType.BD, tag, "百度激励 onRewardVerify $p0")
                        listeners.forEach {
                            it.onRewardVerify(p0)
                        }
                    }

                    override fun onAdSkip(p0: Float) {
                        logger.log(AdType.BD, tag, "百度激励 onAdSkip")
                        listeners.forEach {
                            it.onAdSkip(p0)
                        }
                    }
                }
            // The listener is created per execute call and captures this call's callback and tag,
            // so events from this ad are reported to that call's caller.
            rewardVideoAd = RewardVideoAd(
                context,
                slotId,
                rewardVideoAdListener
            )
            // The result is delivered from the listener's onAdLoaded or onAdFailed, not from
            // execute itself.
            rewardVideoAd?.load()
        } else {
            callback.onError(
                BDRewardTaskResult.createError(
                    context, position, adInfo,
                    1357003, null
                )
            )
        }
    }

    /**
     * Does nothing when adInfo is null. Otherwise it sends event "ad-77" with the request
     * identifiers and an ext value that AdTrackerUtil.buildErrorReport builds from the code and
     * message.
     */
    fun reportError(code: Int, errorMsg: String) {
        adInfo?.run {
            AdTracker.trackEvent(
                "ad-77",
                hashMapOf<String, String>().apply {
                    this["ad_source"] = adSource.toString()
                    this["slotId"] = slotId
                    this["adCategory"] = category
                    this["location"] = location
                    this["req_id"] = localReqId
                    this["req_uid"] = reqUid
                    this["ext"] = AdTrackerUtil.buildErrorReport(code, errorMsg)
                }
            )
        }
    }

    /**
     * Uses the same adInfo guard as reportError. It sends "ad-66" with an ext built from the whole
     * AdInfo by buildBidReport, after applyEcpm has already run on it.
     */
    fun reportValidAd() {
        adInfo?.run {
            AdTracker.trackEvent(
                "ad-66",
                hashMapOf<String, String>().apply {
                    this["ad_source"] = adSource.toString()
                    this["slotId"] = slotId
                    this["req_uid"] = reqUid
                    this["adCategory"] = category
                    this["location"] = location
                    this["req_id"] = localReqId
                    this["ext"] = AdTrackerUtil.buildBidReport(this@run)
                }
            )
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when adInfo is null.
        return adInfo?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "BDRewardTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object
}
