/*
 * Runs one feed-ad request for a given position through the ad SDK and reports the outcome to the
 * caller's Callback as an MsTaskResult. execute first checks the slot id and SDK initialization,
 * then builds a one-ad slot and starts a RecyclerMixAdLoader whose listener decides between
 * success and failure. A returned ad must have a supported pattern type, pass the eCPM check
 * against adInfo and carry at least one image URL; any other outcome becomes a failure with one of
 * the companion error codes. Outcomes seen by the listener are also sent to AdTracker after the
 * callback, when adInfo is present.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import android.content.Context
import com.meishu.sdk.core.ad.MsAdSlot
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.meishu.sdk.core.ad.recycler.RecyclerAdEventListener
import com.meishu.sdk.core.ad.recycler.RecyclerMixAdLoader
import com.meishu.sdk.core.utils.AdErrorInfo
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.meishu.MSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.feeds.framework.ext.isSupportedAdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import java.math.BigDecimal

/**
 * Holds no load state of its own: each execute call builds a fresh slot, loader and listener, and
 * the listener uses position, adInfo and the callback captured from the Task base and the call
 * arguments.
 */
class MsTask(
    context: Context,
    category: String,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Codes are passed to MsTaskResult and, for failures seen by the listener, to
     * AdTrackerUtil.buildErrorReport; in onAdError the SDK's own code wins, and
     * ERROR_CODE_EXECUTE_HAS_EXCEPTION is only the fallback.
     */
    @Suppress("PropertyName")
    companion object {
        private const val ERROR_CODE_AD_SOURCE = 1357001
        private const val ERROR_CODE_EXECUTE_HAS_EXCEPTION = 1357000
        private const val ERROR_CODE_SDK_NOT_INIT = 1357003
        private const val ERROR_CODE_LOAD_INFO_IS_NULL = 1357002
        private const val ERROR_CODE_AD_SIZE_INVALID = 1357009
        private const val ERROR_CODE_FEED_AD_TYPE_NOT_SUPPORT = 1357008
    }

    /**
     * Returns -1 when the task was built with a null AdInfo.
     */
    override fun getAdSource(): Int {
        return adInfo?.adSource ?: -1
    }

    override fun execute(callback: Callback) {
        val taskTag = "MsTask-${category}-pos($position)"
        // Null and empty slot ids are treated alike; this early failure and the uninitialized-SDK
        // one return before any loader exists and send no tracker event.
        if (slotId.isNullOrEmpty() != false) {
            callback.onFailure(MsTaskResult.createError(position, adInfo, ERROR_CODE_AD_SOURCE, null))
            return
        }
        logger.log(AdType.MS, taskTag, "execute slotId:$slotId initialized:${MSAdManager.isInitialized()}")
        if (MSAdManager.isInitialized()) {
            // Only one ad is requested, which is why onAdReady looks at ads[0] alone.
            val slot = MsAdSlot.Builder()
                .setPid(slotId)
                .setFetchCount(1)
                .build()
            val loader = RecyclerMixAdLoader(context, slot, object : RecyclerAdEventListener {
                override fun onAdReady(ads: MutableList<RecyclerAdData>?) {
                    if (ads.isNullOrEmpty() == false) {
                        val ad = ads[0]
                        // Missing data or a non-numeric price both end as 0: "12.7" parses and
                        // truncates to 12, while "abc" gives null from toBigDecimalOrNull and then
                        // 0.
                        val ecpm = ad.data?.ecpm ?: "0"
                        val ecpmValue = ecpm.toBigDecimalOrNull()?.toInt() ?: BigDecimal.ZERO.toInt()
                        // Both checks must pass; a failed eCPM check is reported with the same
                        // ERROR_CODE_FEED_AD_TYPE_NOT_SUPPORT code as an unsupported pattern type.
                        if (isSupportedAdType(ad.adPatternType) && checkEcpmValid(adInfo, ecpmValue)) {
                            val adCoverUrls = ad.imgUrls
                            // An ad without any image URL is rejected with
                            // ERROR_CODE_AD_SIZE_INVALID even though its type and price passed.
                            if (adCoverUrls.isNullOrEmpty() == false) {
                                // applyEcpm runs before onSuccess, so whatever it writes to adInfo
                                // is already in place when the callback reads the result.
                                applyEcpm(adInfo, ecpmValue)
                                callback.onSuccess(MsTaskResult.createSuccess(position, ad, adInfo))
                                // Tracking follows the callback and is skipped when adInfo is
                                // null; success sends "ad-66" with a bid report, while each
                                // listener failure below sends "ad-77" with an error report built
                                // from its own code.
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
                            } else {
                                callback.onFailure(
                                    MsTaskResult.createError(
                                        position,
                                        adInfo,
                                        ERROR_CODE_AD_SIZE_INVALID,
                                        null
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
                                    map["ext"] = AdTrackerUtil.buildErrorReport(ERROR_CODE_AD_SIZE_INVALID, "")
                                    AdTracker.trackEvent("ad-77", map)
                                }
                            }
                        } else {
                            callback.onFailure(
                                MsTaskResult.createError(
                                    position,
                                    adInfo,
                                    ERROR_CODE_FEED_AD_TYPE_NOT_SUPPORT,
                                    null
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
                                map["ext"] = AdTrackerUtil.buildErrorReport(ERROR_CODE_FEED_AD_TYPE_NOT_SUPPORT, "")
                                AdTracker.trackEvent("ad-77", map)
                            }
                        }
                    } else {
                        // Reached when the SDK delivers a null or empty list.
                        callback.onFailure(
                            MsTaskResult.createError(
                                position,
                                adInfo,
                                ERROR_CODE_LOAD_INFO_IS_NULL,
                                null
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
                            map["ext"] = AdTrackerUtil.buildErrorReport(ERROR_CODE_LOAD_INFO_IS_NULL, "")
                            AdTracker.trackEvent("ad-77", map)
                        }
                    }
                }

                // Builds the result directly rather than through createError, with the same
                // effect: msAd stays null, so isSuccess is false.
                override fun onAdError(errorInfo: AdErrorInfo?) {
                    callback.onFailure(
                        MsTaskResult(
                            pos = position,
                            msAd = null,
                            ad = adInfo,
                            code = errorInfo?.code ?: ERROR_CODE_EXECUTE_HAS_EXCEPTION,
                            msg = errorInfo?.message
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
                        map["ext"] = AdTrackerUtil.buildErrorReport(
                            errorInfo?.code ?: ERROR_CODE_EXECUTE_HAS_EXCEPTION,
                            errorInfo?.message
                        )
                        AdTracker.trackEvent("ad-77", map)
                    }
                }
            })
            // Starts the request; the outcome arrives later through the listener above, not as a
            // return value of this call.
            loader.loadAd()
        } else {
            callback.onFailure(MsTaskResult.createError(position, adInfo, ERROR_CODE_SDK_NOT_INIT, null))
        }
    }

    override fun getTaskName(): String {
        return "MsTask"
    }
}
