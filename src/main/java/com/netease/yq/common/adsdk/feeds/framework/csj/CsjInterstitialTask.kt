/*
 * Loads one full-screen video ad through the bytedance SDK as a Task and hands the outcome to the
 * Callback. execute first checks for a slot id and an initialized CsjAdManager, and reports a
 * local error code at once if either is missing. Otherwise it posts loadCsjAd to the main thread,
 * whose listener turns the SDK load result into a CsjInterstitialTaskResult. Each load result is
 * delivered first and then reported to AdTracker, as "ad-77" on error and "ad-66" on load, but
 * only when adInfo is present. The cache callbacks only log.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject

class CsjInterstitialTask(
        context: Context,
        category: String?,
        insertedPos: Int,
        ad: AdInfo?,
        private val slotId: String?,
        logger: PageWork.Logger,
        private val extra: JSONObject?,
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Bound to the main looper, so the SDK load always starts on the main thread, whatever thread
     * called execute.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(callback: Callback) {
        val tag = "CsjInterstitialTask-$category"
        // A null or empty slot id fails synchronously with ERROR_NO_SLOT, and the SDK is never
        // touched.
        if(slotId.isNullOrEmpty()) {
            callback.onResult(CsjInterstitialTaskResult.createError(position, adInfo, ERROR_NO_SLOT, null))
            return
        }
        logger.info(AdType.CSJ, tag, "slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        if(CsjAdManager.isInitialized()) {
            // Posting defers the load, so on this path the callback fires after execute has
            // already returned.
            handler.post{
                loadCsjAd(tag, callback)
            }
        } else {
            // No retry or wait for initialization: the task ends here with ERROR_NO_INITED.
            callback.onResult(CsjInterstitialTaskResult.createError(position, adInfo, ERROR_NO_INITED, null))
        }
    }

    private fun loadCsjAd(
        tag: String,
        callback: Callback
    ) {
        val adSlot = CsjAdSlotFactory.createLoadSlot(slotId)
        val adSlot2 = adSlot.build()
        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        adNative.loadFullScreenVideoAd(adSlot2, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                logger.error(AdType.CSJ, tag, "slotId:$slotId onError:$code msg:$message")
                // Failure is delivered via onResult with the SDK's own code, and the message is
                // prefixed "SdkInternal:", for example "SdkInternal:timeout".
                callback.onResult(
                    CsjInterstitialTaskResult.createError(
                        position, adInfo, code, "SdkInternal:$message"
                    )
                )
                // Tracking is skipped when adInfo is null, but the callback above has already been
                // told either way.
                adInfo?.let {
                    val params: MutableMap<String, String> = HashMap()
                    params["ad_source"] = it.adSource.toString()
                    params["slotId"] = it.slotId
                    params["adCategory"] = it.category
                    params["location"] = it.location
                    params["req_id"] = it.localReqId
                    params["req_uid"] = it.reqUid
                    params["ext"] = AdTrackerUtil.buildServerErrorReport(code, message, it)
                    AdTracker.trackEvent("ad-77", params)
                }
            }

            override fun onFullScreenVideoAdLoad(csjAd: TTFullScreenVideoAd?) {
                logger.info(AdType.CSJ, tag, "slotId:$slotId onFullScreenVideoAdLoad")
                // onSuccess is called even if csjAd is null, in which case the result's isSuccess
                // still reports false.
                callback.onSuccess(CsjInterstitialTaskResult.createSuccess(position, csjAd, adInfo))
                adInfo?.let {
                    val params: MutableMap<String, String> = HashMap()
                    params["ad_source"] = it.adSource.toString()
                    params["slotId"] = it.slotId
                    params["req_uid"] = it.reqUid
                    params["adCategory"] = it.category
                    params["location"] = it.location
                    params["req_id"] = it.localReqId
                    params["ext"] = AdTrackerUtil.buildServeReport(it)
                    AdTracker.trackEvent("ad-66", params)
                }
            }

            override fun onFullScreenVideoCached() {
                logger.info(AdType.CSJ, tag, "slotId:$slotId onFullScreenVideoCached 1")
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                logger.info(AdType.CSJ, tag, "slotId:$slotId onFullScreenVideoCached 2")
            }
        })
    }

    override fun getTaskName() = "CsjInterstitialTask"

    /**
     * Falls back to -1 when the task was built without an AdInfo.
     */
    override fun getAdSource() = adInfo?.adSource ?: -1

    companion object {
        // error codes reported when the slot is missing or the SDK is not initialized
        private const val ERROR_NO_SLOT = 1357001
        private const val ERROR_NO_INITED = 1357003
    }

}
