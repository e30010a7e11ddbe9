/*
 * Loads a bidding full-screen video ad through the TTAdSdk and reports the outcome to a
 * Task.Callback. execute checks three things in order: the slot id, the bid token carried by the
 * ad info, and whether the SDK is initialised. It fails at once with a fixed code on the first
 * check that does not pass. When all pass, loading is posted to the main looper, where loadCsjAd
 * builds a bid slot and registers a listener whose error and load callbacks report a result and
 * then send a tracking event.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjAdSlotFactory
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject

class CsjBiddingInterstitialTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    slotId: String?,
    logger: PageWork.Logger,
    extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {
    /**
     * Read by loadCsjAd through the task reference, both to build the slot and in every log line;
     * execute rejects a null or empty value before any load starts.
     */
    private val slotId: String?
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val extra: JSONObject?

    init {
        this.slotId = slotId
        this.extra = extra
    }

    override fun execute(callback: Task.Callback) {
        val logTag = "CsjBiddingInterstitialTask-" + this.category
        // A null or empty slot id ends the task at once with code 1357001 and no message, and
        // nothing is posted to the handler.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(CsjBiddingInterstitialTaskResult.error(this.insertedPos, this.adInfo, 1357001, null))
            return
        }
        val adInfo = this.adInfo
        val bidToken = adInfo?.bidToken
        // The token is read from the ad info, so a null adInfo also lands here and fails with code
        // 1357015.
        if (bidToken.isNullOrEmpty()) {
            callback.onFailure(CsjBiddingInterstitialTaskResult.error(this.insertedPos, this.adInfo, 1357015, null))
            return
        }
        logger.info(
            AdType.CsjBidding,
            logTag,
            "slotId:" + slotId + " initialized:" + CsjAdManager.isInitialized()
        )
        // This is checked after the argument checks, so code 1357003 is reported only when both
        // the slot id and the token are present.
        if (CsjAdManager.isInitialized()) {
            //在主线程中加载广告
            handler.post {
                // The post makes loading asynchronous: execute returns before the SDK request is
                // issued, and the callback is invoked later from the listener.
                loadCsjAd(
                    this,
                    logTag,
                    callback
                )
            }
        } else {
            callback.onFailure(CsjBiddingInterstitialTaskResult.error(this.insertedPos, this.adInfo, 1357003, null))
        }
    }

    override fun getTaskName(): String {
        return "CsjBiddingInterstitialTask"
    }

    override fun getAdSource(): Int {
        val info = this.adInfo
        // Returns -1 when the task has no ad info.
        return info?.adSource ?: -1
    }

    companion object {
        private fun loadCsjAd(
            task: CsjBiddingInterstitialTask,
            logTag: String,
            callback: Task.Callback
        ) {
            val slotBuilder = CsjAdSlotFactory.createLoadSlot(task.slotId)
            val adInfo = task.adInfo
            val adSlot: AdSlot =
                slotBuilder.withBid(adInfo?.bidToken).build()
            val factory = TTAdSdk.getAdManager()
            val adNative: TTAdNative =
                factory.createAdNative(task.context)
            adNative.loadFullScreenVideoAd(
                adSlot,
                object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, msg: String?) {
                        task.logger.error(
                            AdType.CsjBidding,
                            logTag,
                            "slotId:" + task.slotId + " onError:" + code + " msg:" + msg
                        )
                        // The SDK error code is passed through unchanged and the message gets a
                        // prefix, e.g. msg "timeout" becomes "SdkInternal:timeout".
                        callback.onFailure(
                            CsjBiddingInterstitialTaskResult.error(
                                task.insertedPos, task.adInfo, code, "SdkInternal:$msg"
                            )
                        )
                        // Tracking runs after the failure callback and is skipped when the task
                        // has no ad info; ext carries a server error report built from the code
                        // and message.
                        val ad: AdInfo? = task.adInfo
                        if (ad != null) {
                            val params: MutableMap<String, String> =
                                HashMap()
                            params["ad_source"] = ad.adSource.toString()
                            params["slotId"] = ad.slotId
                            params["adCategory"] = ad.category
                            params["location"] = ad.location
                            params["req_id"] = ad.localReqId
                            params["req_uid"] = ad.reqUid
                            params["ext"] = AdTrackerUtil.buildServerErrorReport(
                                code, msg,
                                ad
                            )
                            AdTracker.trackEvent("ad-77", params)
                        }
                    }

                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                        task.logger.info(
                            AdType.CsjBidding,
                            logTag,
                            "slotId:" + task.slotId + " onFullScreenVideoAdLoad"
                        )
                        // The ad object is forwarded as given; if the SDK hands over null, the
                        // result's isSuccess reports false even though onSuccess was called.
                        callback.onSuccess(
                            CsjBiddingInterstitialTaskResult.success(
                                task.insertedPos,
                                ad,
                                task.adInfo
                            )
                        )
                        // The success event carries the same identifying fields as the error
                        // event, but its ext is built from the ad info alone.
                        val adInfo: AdInfo? = task.adInfo
                        if (adInfo != null) {
                            val params: MutableMap<String, String> =
                                HashMap()
                            params["ad_source"] = adInfo.adSource.toString()
                            params["slotId"] = adInfo.slotId
                            params["req_uid"] = adInfo.reqUid
                            params["adCategory"] = adInfo.category
                            params["location"] = adInfo.location
                            params["req_id"] = adInfo.localReqId
                            params["ext"] = AdTrackerUtil.buildServeReport(
                                adInfo
                            )
                            AdTracker.trackEvent("ad-66", params)
                        }
                    }

                    // Both caching callbacks only log and neither reports to the callback nor
                    // tracks, so the result is delivered on load, not when caching completes.
                    override fun onFullScreenVideoCached() {
                        task.logger.info(
                            AdType.CsjBidding,
                            logTag,
                            "slotId:" + task.slotId + " onFullScreenVideoCached 1"
                        )
                    }

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        task.logger.info(
                            AdType.CsjBidding,
                            logTag,
                            "slotId:" + task.slotId + " onFullScreenVideoCached 2"
                        )
                    }
                })
        }
    }
}
