/*
 * Fetches one feed ad for a slot through TTAdNative and gives it to the Task.Callback as a
 * CsjRewardTaskResult, optionally paired with reward info. execute first rejects a missing slotId
 * and then requires CsjAdManager to be initialized. If adInfo carries a rewardInfoId, it first
 * asks ServerAdFetcher for the next reward info and reads a lastRewardInfo object from extra, so
 * the ad load starts only after that request succeeds. Each outcome reports to the callback first;
 * then, when adInfo is non-null, it sends an AdTracker event built from adInfo's fields.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject

/**
 * 获取穿山甲Feeds信息流广告最终数据
 */
class CsjRewardFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName() = "CsjRewardFeedsTask"

    /**
     * Returns -1 when adInfo is null; otherwise returns the source recorded on the AdInfo.
     */
    override fun getAdSource(): Int {
        return adInfo?.adSource ?: -1
    }

    /**
     * Returns at once; the result arrives later through callback, from the reward info request or
     * the ad SDK listener. Each path shown here makes one callback call: onFail for a missing
     * slotId, no initialization, a failed or empty reward info request, an SDK error or an empty
     * ad list, and onSuccess for a loaded ad.
     */
    override fun execute(callback: Task.Callback) {
        // The log tag includes the category, so for category "news" it reads "CsjRewardTask-news".
        val tag = "CsjRewardTask-${getCategory()}"
        // This check runs before the SDK state is looked at, so a null or empty slotId fails with
        // code 1357001 and no request is made. It also lets the slot builder below take slotId as
        // non-null.
        if (slotId.isNullOrEmpty()) {
            // 参数错误
            callback.onFail(
                CsjRewardTaskResult.ofError(
                    insertedPos,
                    adInfo,
                    1357001,
                    null
                )
            )
            return
        }
        logger.i(AdType.CSJ, tag, "slotId:$slotId initialized:${CsjAdManager.isInitialized()}")
        // Loading needs the SDK to be set up; otherwise the else branch fails with code 1357003
        // and nothing is requested.
        if (CsjAdManager.isInitialized()) {

            // A local function lets both paths below, with and without reward info, share one
            // load. Both models default to null, which is what the path without reward info relies
            // on. Each call creates a fresh loader from the task's context and builds a portrait
            // slot.
            fun loadAd(lastRewardInfoModel: LFTAdRewardInfoModel? = null, nextRewardInfoModel: LFTAdRewardInfoModel? = null) {
                val adNativeLoader = TTAdManagerHolder.get().createAdNative(context)
                adNativeLoader.loadFeedAd(
                    CsjAdSlotFactory.createPortraitSlot(slotId).build(),
                    object : TTAdNative.FeedAdListener {
                        // On an SDK load error, the SDK's own code and message go unchanged into
                        // both the failure result and the error report.
                        override fun onError(code: Int, message: String?) {
                            // DSP 返回的错误汇报
                            callback.onFail(
                                CsjRewardTaskResult.ofError(
                                    insertedPos,
                                    adInfo,
                                    code,
                                    message
                                )
                            )
                            // Tracking happens only when adInfo is present, and only after the
                            // callback has been told. A null adInfo still fails the task but sends
                            // no event.
                            adInfo?.let {
                                val items = mutableMapOf<String, String>()
                                items["ad_source"] = it.adSource.toString()
                                items["slotId"] = it.slotId
                                items["adCategory"] = it.category
                                items["location"] = it.location
                                items["req_id"] = it.localReqId
                                items["req_uid"] = it.reqUid
                                items[""] = AdTrackerUtil.buildServerErrorReport(code, message, it)
                                AdTracker.trackEvent("", items)
                            }
                        }

                        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                            // A null list and an empty list are treated alike. Both fail with code
                            // 1357002; the callback gets a null message and the report gets an
                            // empty one.
                            if (ads.isNullOrEmpty()) {
                                // 返回广告为空
                                callback.onFail(
                                    CsjRewardTaskResult.ofError(
                                        insertedPos,
                                        adInfo,
                                        1357002,
                                        null
                                    )
                                )
                                adInfo?.let {
                                    val items = mutableMapOf<String, String>()
                                    items["ad_source"] = it.adSource.toString()
                                    items["slotId"] = it.slotId
                                    items["adCategory"] = it.category
                                    items["location"] = it.location
                                    items["req_id"] = it.localReqId
                                    items["req_uid"] = it.reqUid
                                    items[""] = AdTrackerUtil.buildServerErrorReport(1357002, "", it)
                                    AdTracker.trackEvent("", items)
                                }
                            } else {
                                // 返回广告
                                val ad = ads[0]
                                // Only the first ad in the list is used; any others are dropped.
                                // The reward info models captured by loadAd go with it, and both
                                // are null when adInfo had no rewardInfoId.
                                callback.onSuccess(
                                    CsjRewardTaskResult.createWithRewardInfo(
                                        insertedPos,
                                        ad,
                                        adInfo,
                                        lastRewardInfoModel,
                                        nextRewardInfoModel
                                    )
                                )
                                adInfo?.let {
                                    val items = mutableMapOf<String, String>()
                                    items["ad_source"] = it.adSource.toString()
                                    items["slotId"] = it.slotId
                                    items["req_uid"] = it.reqUid
                                    items["adCategory"] = it.category
                                    items["location"] = it.location
                                    items["req_id"] = it.localReqId
                                    items[""] = AdTrackerUtil.buildServeReport(it)
                                    AdTracker.trackEvent("", items)
                                }
                            }
                        }
                    }
                )
            }

            // A null adInfo and a null or empty rewardInfoId both lead straight to loading, with
            // both models null.
            val rewardInfoId = adInfo?.rewardInfoId
            if (rewardInfoId.isNullOrEmpty()) {
                loadAd()
            } else {
                // The ad loads only from this request's success callback. The !! below relies on
                // adInfo having been non-null when rewardInfoId was read above.
                ServerAdFetcher.getInstance().requestRewardInfoAsync(
                    adInfo!!.rewardInfoId,
                    object : ServerAdFetcher.AdRewardInfoFetcherCallbackListener {
                        override fun onSuccess2(nextRewardInfo: LFTAdRewardInfoModel?) {
                            // A successful request that returns no model still counts as failure,
                            // with code 1357014 and an empty message, and no ad is loaded.
                            if (nextRewardInfo == null) {
                                callback.onFail(
                                    CsjRewardTaskResult.ofError(
                                        insertedPos,
                                        adInfo,
                                        1357014,
                                        ""
                                    )
                                )

                                adInfo?.let {
                                    val items = mutableMapOf<String, String>()
                                    items["ad_source"] = it.adSource.toString()
                                    items["slotId"] = it.slotId
                                    items["adCategory"] = it.category
                                    items["location"] = it.location
                                    items["req_id"] = it.localReqId
                                    items["req_uid"] = it.reqUid
                                    items[""] = AdTrackerUtil.buildServerErrorReport(1357014, "", it)
                                    AdTracker.trackEvent("", items)
                                }

                                return
                            }
                            // lastRewardInfo is optional. When extra is null or has no such
                            // object, the model stays null and loading goes ahead with only the
                            // next reward info.
                            var lastRewardInfoModel: LFTAdRewardInfoModel? = null
                            if (extra?.optJSONObject("lastRewardInfo") != null) {
                                lastRewardInfoModel = JsonHelper.fromJson(
                                    extra.optJSONObject("lastRewardInfo")!!.toString(),
                                    LFTAdRewardInfoModel::class.java
                                )
                            }
                            // The ad load starts only here, so a successful result carries the
                            // next reward info from the server together with any lastRewardInfo
                            // from extra.
                            loadAd(lastRewardInfoModel, nextRewardInfo)
                        }

                        // A failed request uses the same code 1357014 as a null model. Its message
                        // is the exception's string form, which becomes "null" when error is null.
                        override fun onFailure(error: Exception?) {
                            callback.onFail(
                                CsjRewardTaskResult.ofError(
                                    insertedPos,
                                    adInfo,
                                    1357014,
                                    "$error"
                                )
                            )

                            adInfo?.let {
                                val items = mutableMapOf<String, String>()
                                items["ad_source"] = it.adSource.toString()
                                items["slotId"] = it.slotId
                                items["adCategory"] = it.category
                                items["location"] = it.location
                                items["req_id"] = it.localReqId
                                items["req_uid"] = it.reqUid
                                items[""] = AdTrackerUtil.buildServerErrorReport(1357014, "$error", it)
                                AdTracker.trackEvent("", items)
                            }
                        }
                    }
                )


            }
        } else {
            // 未初始化
            callback.onFail(
                CsjRewardTaskResult.ofError(
                    insertedPos,
                    adInfo,
                    1357003,
                    null
                )
            )
        }
    }

    companion object
}
