/*
 * Loads one GDT native unified ad as a reward-feeds task and reports the outcome through the task
 * callback and tracking events. execute rejects a missing slot id, then on the main thread makes
 * sure the GDT SDK is ready, initializing it first if needed. gdtAdLoader then either loads the ad
 * directly or first fetches reward info from the server and passes it, together with the previous
 * reward info from extra, into adFunc. adFunc builds a NativeUnifiedAD whose listener checks and
 * applies the ecpm, mutes video and hands back a GdtWaterfallRewardTaskResult. Each failure stage
 * uses its own error code.
 */
package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import org.json.JSONObject

/**
 * slotId is the GDT placement to load, and extra may carry a "lastRewardInfo" JSON object that is
 * attached to the result.
 */
class GdtWaterfallRewardFeedsTask(
    context: Context,
    category: String?, insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    companion object {}

    /**
     * SDK readiness checks, initialization and ad construction are posted here, so they run on the
     * main thread whatever thread calls execute.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun execute(callback: Callback) {
        // Used only in log lines, so each message shows the category and position of this task.
        val tag = "GdtWaterfallRewardFeedsTask-$category-pos($position)"

        // Loads the ad once the GDT SDK reports a successful init; a failed init fails the task
        fun runWhenInitialized(unit: () -> Unit, result: Boolean) {
            // result is the success flag that GdtAdManager.init passes to its callback.
            if (result) {
                unit()
            } else {
                callback.onFailed(GdtWaterfallRewardTaskResult.createFailed(position, adInfo, 1357006, null))
            }
        }

        fun gdtAdLoader() {
            // preRwd and nextRwd are not read here; they go unchanged into the success result.
            fun adFunc(preRwd: LFTAdRewardInfoModel?, nextRwd: LFTAdRewardInfoModel?) {
                val nativeUnifiedAD =
                    NativeUnifiedAD(context, slotId, object : NativeADUnifiedListener {
                        override fun onADLoaded(ads: List<NativeUnifiedADData>?) {
                            // The task fails when the list is null or empty, or when
                            // checkEcpmValid rejects the first ad's ecpm for adInfo; the return
                            // keeps the success path from running.
                            if (ads.isNullOrEmpty() || !checkEcpmValid(adInfo, ads.first()?.ecpm)) {
                                callback.onFailed(
                                    GdtWaterfallRewardTaskResult.createFailed(
                                        position,
                                        adInfo,
                                        1357002,
                                        null
                                    )
                                )
                                adInfo?.reportFetchFail(1357002, "")
                                return
                            }

                            val nativeUnifiedADData = ads.first()
                            if (nativeUnifiedADData != null) {
                                // The ecpm is applied to adInfo before the result is built and the
                                // callback fires.
                                applyEcpm(adInfo, nativeUnifiedADData.ecpm)
                                // Video is muted before the ad is handed to the caller.
                                nativeUnifiedADData.setVideoMute(true)
                                val result = GdtWaterfallRewardTaskResult.create(
                                    position, nativeUnifiedADData, adInfo,
                                    preRwd, nextRwd
                                )
                                // The callback is notified before the success event is tracked.
                                callback.onSuccess(result)
                                adInfo?.reportFetchSuccess()
                            }
                        }

                        override fun onNoAD(error: AdError?) {
                            // When error is null, the fallback code and a null message are used,
                            // and the same values go to tracking.
                            val result = GdtWaterfallRewardTaskResult(
                                position,
                                null,
                                adInfo,
                                error?.errorCode ?: 1357000,
                                error?.errorMsg
                            )
                            callback.onFailed(result)
                            adInfo?.reportFetchFail(
                                error?.errorCode ?: 1357000,
                                error?.errorMsg
                            )
                        }
                    })
                // Asks for exactly one ad; only the first element of the loaded list is used.
                nativeUnifiedAD.loadData(1)
            }
            // A null or empty requestSlotId skips the server call, and the ad loads with no reward
            // info; otherwise reward info must arrive before loading.
            val lastSlotId = adInfo?.requestSlotId
            if (lastSlotId.isNullOrEmpty()) {
                adFunc(null, null)
            } else {
                ServerAdFetcher.getInstance().requestRewardInfoAsync(
                    lastSlotId,
                    object : ServerAdFetcher.AdRewardInfoFetcherCallbackListener {
                        override fun onSuccess2(nextRewardInfo: LFTAdRewardInfoModel?) {
                            // A null reward info fails the task without loading any ad.
                            if (nextRewardInfo == null) {
                                callback.onFailed(
                                    GdtWaterfallRewardTaskResult.createFailed(
                                        position,
                                        adInfo,
                                        1357014, ""
                                    )
                                )
                                adInfo?.reportFetchFail(
                                    1357014,
                                    ""
                                )
                                return
                            } else {
                                // The "lastRewardInfo" object is turned back into a string and
                                // parsed into a model by JsonHelper; if the key is absent, null is
                                // passed on.
                                val lastRewardInfo =
                                    if (extra?.optJSONObject("lastRewardInfo") != null) JsonHelper.fromJson(
                                        extra.optJSONObject("lastRewardInfo")?.toString() ?: "",
                                        LFTAdRewardInfoModel::class.java
                                    ) else null
                                adFunc(lastRewardInfo, nextRewardInfo)
                            }
                        }

                        override fun onFailure(exception: Exception?) {
                            // The exception's string form is the message for both the failure
                            // result and the tracked event.
                            callback.onFailed(
                                GdtWaterfallRewardTaskResult.createFailed(
                                    position,
                                    adInfo,
                                    1357014, "$exception"
                                )
                            )
                            adInfo?.reportFetchFail(
                                1357014,
                                "$exception"
                            )
                        }
                    })
            }

        }

        // A missing slot id fails at once, on the calling thread, before anything is posted and
        // without a tracking event.
        if (slotId.isNullOrEmpty()) {
            callback.onFailed(
                GdtWaterfallRewardTaskResult.createFailed(
                    position,
                    adInfo,
                    1357001,
                    null
                )
            )
            return
        }
        // Readiness logged here is read at call time; it is read again inside the posted block,
        // because it may change before that block runs.
        logger.info(
            AdType.GDT, tag, "execute slotId:$slotId initialized:${GdtAdManager.isSdkReady()}"
        )

        mainHandler.post {
            if (GdtAdManager.isSdkReady()) {
                gdtAdLoader()
            } else {
                // Exceptions thrown while getting the application or starting init fail the task
                // with the init-failure code.
                try {
                    val application = ContextHelper.getApplication()
                    GdtAdManager.init(application) {
                        // The callback's flag decides, through runWhenInitialized, whether the
                        // loader runs or the task fails.
                        runWhenInitialized(::gdtAdLoader, it)
                    }
                } catch (e: Exception) {
                    logger.error(AdType.GDT, tag, "slotId:$slotId initException:$e")
                    callback.onFailed(
                        GdtWaterfallRewardTaskResult.createFailed(
                            position,
                            adInfo,
                            1357006,
                            null
                        )
                    )
                    // Leaves only the posted lambda, not execute, which has already returned.
                    return@post
                }
            }
        }
    }

    /**
     * The ad's source value is the priority, and it falls back to -1 when adInfo is null.
     */
    override fun getPriority() = adInfo?.adSource ?: -1

    override fun getTaskName() = "GdtWaterfallRewardFeedsTask"
}

// Tracks a failed fetch together with the ad's request details
private fun AdInfo.reportFetchFail(code: Int, message: String?) {
    // Every value comes from this AdInfo; the code and message only feed the server error report.
    val map = HashMap<String, String>()
    map["ad_source"] = adSource.toString()
    map["slotId"] = slotId
    map["adCategory"] = category
    map["location"] = location
    map["req_id"] = localReqId
    map["req_uid"] = reqUid
    map[""] = AdTrackerUtil.buildServerErrorReport(code, message, this)
    AdTracker.trackEvent("", map)
}

// Tracks a successful fetch together with the ad's request details
private fun AdInfo.reportFetchSuccess() {
    // Carries the same request fields as the failure map, with the serve report in place of the
    // error report.
    val map = HashMap<String, String>()
    map["ad_source"] = adSource.toString()
    map["slotId"] = slotId
    map["req_uid"] = reqUid
    map["adCategory"] = category
    map["location"] = location
    map["req_id"] = localReqId
    map[""] = AdTrackerUtil.buildServeReport(this)
    AdTracker.trackEvent("", map)
}
