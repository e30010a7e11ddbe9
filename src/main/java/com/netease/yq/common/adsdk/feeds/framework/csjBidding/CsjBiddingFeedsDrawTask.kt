/*
 * Loads one CSJ draw-feed ad through bidding for a feeds position and reports it as a
 * CsjBiddingFeedsDrawTaskResult. execute rejects a missing slot id, then a missing bid token, then
 * an uninitialized SDK, each with its own fixed code before any request is made. Otherwise it
 * requests ads for a screen-size slot carrying the bid token. The listener calls the callback once
 * per SDK answer and then, if AdInfo exists, tracks "ad-77" for failures or "ad-66" with a bid
 * report for success.
 */
package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import android.content.Context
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

class CsjBiddingFeedsDrawTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger){


    /**
     * Early failures reach the callback synchronously, and SDK answers arrive later through the
     * listener.
     */
    override fun execute(callback: Callback) {
        // Log tag only, e.g. category "video" at position 0 gives
        // "CsjBiddingFeedsDrawTask-video-pos(0)".
        val agentName = "CsjBiddingFeedsDrawTask-${getCategory()}-pos(${getInsertedPos()})"
        when {
            // Slot id is checked before the token, so a request missing both reports 1357001.
            this.slotId.isNullOrEmpty() -> {
                callback.onFailure(CsjBiddingFeedsDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357001, null))
                return
            }

            // bidding requires the bid token of the ad
            getAdInfo()?.bidToken.isNullOrEmpty() -> {
                // Also reached when AdInfo is null, since the safe call then yields a null token.
                callback.onFailure(CsjBiddingFeedsDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357015, null))
                return
            }

            else -> getLogger().log(AdType.CsjBidding, agentName, "execute slotId:$slotId" + " initialized:${CsjAdManager.isInitialized()}")
        }

        // Without SDK initialization, the request is skipped and 1357003 is returned.
        if(CsjAdManager.isInitialized()){
            val listener = object : TTAdNative.DrawFeedAdListener {
                override fun onError(code: Int, msg: String?) {
                    // SDK code and message are forwarded unchanged, and tracking follows only when
                    // AdInfo is present.
                    callback.onFailure(CsjBiddingFeedsDrawTaskResult.createError(getInsertedPos(), getAdInfo(), code, msg))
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
                    if(ads.isNullOrEmpty())
                    {
                        // A null or empty list fails with 1357002, and its error report includes
                        // the AdInfo.
                        callback.onFailure(CsjBiddingFeedsDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357002, null))
                        getAdInfo()?.let {
                            val map = HashMap<String, String>()
                            map["ad_source"] = it.adSource.toString()
                            map["slotId"] = it.slotId
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = ""
                            map["req_uid"] = it.reqUid
                            map["ext"] = AdTrackerUtil.buildErrorReport(1357002, "", it)
                            AdTracker.trackEvent("ad-77", map)
                        }
                    }else
                    {
                        // Only the first element is handed to the result, as is; the rest of the
                        // list is dropped.
                        ads?.let { list ->
                        callback.onSuccess(CsjBiddingFeedsDrawTaskResult.createSuccess(getInsertedPos(), list[0], getAdInfo()))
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
                        }
                    }
                }
            }



            // The slot uses the validated slot id plus the AdInfo bid token.
            TTAdManagerHolder.get()
                .createAdNative(getContext())
                .loadDrawFeedAd(
                    CsjAdSlotFactory.createScreenSizeSlot(slotId) .withBid(getAdInfo()?.bidToken).build(),
                    listener)
        }else
            callback.onFailure(CsjBiddingFeedsDrawTaskResult.createError(getInsertedPos(), getAdInfo(), 1357003, null))
    }

    /**
     * Falls back to -1 when no AdInfo is attached.
     */
    override fun getAdSource(): Int {
        return getAdInfo()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "CsjBiddingFeedsDrawTask"
    }

    companion object
}
