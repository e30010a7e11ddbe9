/*
 * Loads one interstitial ad through the Kuaishou SDK and returns the outcome to a Task callback as
 * a KSInterstitialTaskResult. execute checks the slot id on the caller's thread, then posts
 * loadInterstitial to the main looper, so the outcome arrives later through the SDK listener or
 * the not-initialized branch. A loaded ad is accepted only when checkEcpmValid passes. The eCPM is
 * then written into the AdInfo and an "ad-66" event is tracked before success is delivered. Each
 * listener failure tracks "ad-77" through reportError before the callback.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.kuaishou.KSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject
import java.math.BigDecimal

class KSInterstitialTask(context: Context,
                         category: String?,
                         insertedPos: Int,
                         ad: AdInfo?,
                         private val slotId: String?,
                         logger: PageWork.Logger,
                         private val extra: JSONObject?) :
        Task(context, category, insertedPos, ad, logger) {
    /**
     * Bound to the main looper, so loadInterstitial runs on the main thread whichever thread calls
     * execute.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Receives the task explicitly, and execute passes this instance. slotId must be numeric text
     * because it is parsed with toLong; execute has already ruled out null or empty.
     */
    private fun loadInterstitial(task: KSInterstitialTask, callback: Callback) {
        if (KSAdManager.isInitialized()) {
            val scene = KsScene.Builder(task.slotId!!.toLong()).build()
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, object : KsLoadManager.InterstitialAdListener {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    AdLog.log(NAME, "快手插屏onError：$errorCode $errorMsg")
                    task.reportError(1357006, "code=$errorCode msg=$errorMsg")
                    callback.onFailure(KSInterstitialTaskResult.createError(task.getInsertedPos(), task.getAdInfo(),
                            1357006, "异常：$errorCode $errorMsg"))
                }

                // Only logged; success or failure is decided in onInterstitialAdLoad or onError.
                override fun onRequestResult(resultCode: Int) {
                    AdLog.log(NAME, "快手插屏onRequestResult: $resultCode")
                }

                override fun onInterstitialAdLoad(ads: List<KsInterstitialAd>?) {
                    AdLog.log(NAME, "快手插屏onInterstitialAdLoad")
                    // A null or empty list falls to the else branch and is reported as an empty
                    // result; only the first ad of a non-empty list is used.
                    if (ads?.isNotEmpty() == true) {
                        val ad = ads[0]
                        // A null ad counts as eCPM 0, which then goes to checkEcpmValid like any
                        // other price.
                        val ecpm = BigDecimal(ad?.ecpm ?: 0).toInt()
                        if (checkEcpmValid(task.getAdInfo(), ecpm)) {
                            task.getAdInfo()?.applyEcpm(ecpm)
                            // Inside this block ad means the AdInfo and shadows the loaded
                            // interstitial. Without an AdInfo the event is skipped, but success is
                            // still delivered.
                            task.getAdInfo()?.let { ad ->
                                val eventProperties = hashMapOf(
                                    "ad_source" to ad.adSource.toString(),
                                    "slotId" to ad.slotId,
                                    "req_uid" to ad.reqUid,
                                    "adCategory" to ad.category,
                                    "location" to ad.location,
                                    "req_id" to ad.localReqId,
                                    "ext" to AdTrackerUtil.buildServeReport(ad))
                                AdTracker.trackEvent("ad-66", eventProperties)
                            }
                            callback.onSuccess(KSInterstitialTaskResult.createSuccess(task.getInsertedPos(), ad, task.getAdInfo(), task.extra))
                        } else {
                            task.reportError(1357006, "价格不能为0")
                            callback.onFailure(KSInterstitialTaskResult.createError(task.getInsertedPos(), task.getAdInfo(),
                                    1357006, "价格不能为0"))
                        }
                    } else {
                        task.reportError(1357006, "返回对象为空")
                        callback.onFailure(KSInterstitialTaskResult.createError(task.getInsertedPos(), task.getAdInfo(), 1357006, "返回对象为空"))
                    }
                }
            })
        } else {
            // Unlike the listener failures, this path does not call reportError, so no tracking
            // event is sent.
            callback.onFailure(KSInterstitialTaskResult.createError(task.getInsertedPos(), task.getAdInfo(), 1357003, null))
        }
    }

    override fun execute(callback: Callback) {
        val task = this
        val tag = "$NAME-${getCategory()}"
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(KSInterstitialTaskResult.createError(getInsertedPos(), getAdInfo(), 1357001, null))
            return
        }
        getLogger().log(AdType.BZ, tag, "slotId:$slotId initialized:${KSAdManager.isInitialized()}")
        // Posting makes execute return before loading begins, even when it is already on the main
        // thread.
        handler.post { loadInterstitial(task, callback) }
    }

    /**
     * Sends an "ad-77" event with the AdInfo's request fields and an error report built from code
     * and message; nothing is sent when the task has no AdInfo.
     */
    fun reportError(code: Int, errorMsg: String) {
        getAdInfo()?.let { ad ->
            val eventProperties = hashMapOf("ad_source" to ad.adSource.toString(),
                    "slotId" to ad.slotId,
                    "adCategory" to ad.category,
                    "location" to ad.location,
                    "req_id" to ad.localReqId,
                    "req_uid" to ad.reqUid,
                    "ext" to AdTrackerUtil.buildErrorReport(code, errorMsg))
            AdTracker.trackEvent("ad-77", eventProperties)
        }
    }

    override fun getTaskName(): String {
        return NAME
    }

    override fun getAdSource(): Int {
        // -1 is returned when the task has no AdInfo.
        return getAdInfo()?.adSource ?: -1
    }

    companion object {
        private const val NAME = "KSInterstitialTask"
    }
}
