/*
 * Loads a single CSJ draw-feed ad through bidding and reports the result to the Task callback as a
 * CsjBiddingDrawTaskResult. execute first checks the slot id, then the AdInfo bid token, then
 * whether CsjAdManager is initialized, and fails at once with a fixed code if any check fails.
 * When all three pass, it asks the SDK to load ads for a screen-size slot that carries the bid
 * token. The anonymous DrawFeedAdListener turns each SDK answer into one callback call and then,
 * when AdInfo exists, a tracking event: "ad-77" on failure and "ad-66" on success.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjAdSlotFactory
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import java.util.HashMap

/**
 * Task for a bidding draw ad, whose slot id may be null and is validated only when execute runs.
 */
class CsjBiddingDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger){

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Result delivery is asynchronous when the SDK is reached, and synchronous for the three early
     * failures.
     */
    override fun execute(callback: Callback) {
        // Tag used only for logging, e.g. category "news" at position 3 gives
        // "CsjBiddingDrawTask-news-pos(3)".
        val agentName = "CsjBiddingDrawTask-${getCategory()}-pos(${getInsertedPos()})"
        when {
            // Branch order matters: with both slot id and token missing, the slot check wins and
            // 1357001 is reported.
            this.slotId.isNullOrEmpty() -> {
                callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357001, null))
                return
            }

            // bidding requires the bid token of the ad
            getAdInfo()?.bidToken.isNullOrEmpty() -> {
                // A null AdInfo also lands here, because the safe call yields a null token.
                callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357015, null))
                return
            }

            else -> getLogger().log(AdType.CsjBidding, agentName, "execute slotId:$slotId" + " initialized:${CsjAdManager.isInitialized()}")
        }


        // When the SDK is not initialized, no request is made and 1357003 is reported.
        if(CsjAdManager.isInitialized()){
            val listener = object : TTAdNative.DrawFeedAdListener {
                // The SDK's own code and message are passed to the caller unchanged.
                override fun onError(code: Int, msg: String?) {
                    callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), code, msg))
                    // Tracking runs after the callback and only when AdInfo is present; req_id is
                    // always sent empty.
                    getAdInfo()?.let {
                        val map = HashMap<String, String>()
                        map["ad_source"] = it.adSource.toString()
                        map["slotId"] = it.slotId
                        map["adCategory"] = it.category
                        map["location"] = it.location
                        map["req_id"] = ""
                        map["req_uid"] = it.reqUid
                        map["ext"] = AdTrackerUtil.buildErrorReport(code, msg, it)
                        AdTracker.trackEvent("ad-77", map)
                    }
                }
                override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                    // A null or empty list is reported as failure 1357002, with an error report
                    // built without AdInfo.
                    if(ads.isNullOrEmpty())
                    {
                        callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357002, null))
                        getAdInfo()?.let {
                            val map = HashMap<String, String>()
                            map["ad_source"] = it.adSource.toString()
                            map["slotId"] = it.slotId
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = ""
                            map["req_uid"] = it.reqUid
                            map["ext"] = AdTrackerUtil.buildErrorReport(1357002, "")
                            AdTracker.trackEvent("ad-77", map)
                        }
                    }else {
                        // Only the first ad is used, and any further ads in the list are ignored.
                        val drawAd = ads[0]
                        // A null first element is treated like an empty list: same code and same
                        // "ad-77" event.
                        if (drawAd != null) {
                            // The success callback comes before the "ad-66" bid report, so the
                            // caller sees the ad even if tracking throws.
                            callback.onSuccess(CsjBiddingDrawTaskResult.createSuccess(getInsertedPos(), drawAd, getAdInfo()))
                            getAdInfo()?.let {
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["req_uid"] = it.reqUid
                                map["adCategory"] = it.category
                                map["location"] = it.location
                                map["req_id"] = ""
                                map["ext"] = AdTrackerUtil.buildBidReport(it)
                                AdTracker.trackEvent("ad-66", map)
                            }
                        } else {
                            callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357002, null))
                            getAdInfo()?.let {
                                val map = HashMap<String, String>()
                                map["ad_source"] = it.adSource.toString()
                                map["slotId"] = it.slotId
                                map["adCategory"] = it.category
                                map["location"] = it.location
                                map["req_id"] = ""
                                map["req_uid"] = it.reqUid
                                map["ext"] = AdTrackerUtil.buildErrorReport(1357002, "")
                                AdTracker.trackEvent("ad-77", map)
                            }
                        }
                    }
                }
            }



            // slotId is non-empty here because of the check above, and the bid token is attached
            // to the slot before it is built.
            TTAdManagerHolder.get()
                .createAdNative(getContext())
                .loadDrawFeedAd(
                    CsjAdSlotFactory.createScreenSizeSlot(slotId) .withBid(getAdInfo()?.bidToken).build(),
                    listener)
        }else
            callback.onFailure(CsjBiddingDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357003, null))
    }

    /**
     * Returns -1 when there is no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAdInfo()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "CsjBiddingDrawTask"
    }

    companion object
}
