/*
 * Requests one ad from the Meishu SDK for one inserted feed position and reports the outcome to
 * the Task callback as an MSRewardFeedsTaskResult. execute first rejects a missing slot id and an
 * uninitialized SDK, then builds a single-ad slot and starts a RecyclerMixAdLoader whose listener
 * decides the outcome. The listener takes the first returned ad and accepts it only if its pattern
 * type is supported, its eCPM passes checkEcpmValid and it has image URLs. Each listener outcome
 * calls the callback first and then, when an AdInfo is present, sends an AdTracker event built
 * from its fields: "ad-66" after success and "ad-77" after any failure.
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
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject

/**
 * One instance serves one insertion point; slotId selects the Meishu placement, and extra is
 * passed unchanged into a successful result.
 */
class MSRewardFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?,
) : Task(context, category, insertedPos, ad, logger) {

    companion object {}
    /**
     * Exactly one callback method is called per path, either right away for the slot id and SDK
     * checks or later from the loader listener.
     */
    override fun execute(callback: Callback) {
        // The tag includes the category and position so that log lines from parallel tasks for
        // different slots can be told apart.
        val TAG = "MsRewardFeedsTask-$category-pos($insertedPos)"
        // Without a placement id no request is made, and failure code 1357001 is returned without
        // a tracking event.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(MSRewardFeedsTaskResult.createFailure(insertedPos, ad, 1357001, null))
            return
        }
        logger.info(AdType.MS, TAG, "execute slotId:$slotId initialized:${MSAdManager.isInitialized()}")
        // The initialization state is read once and decides between loading and failing with
        // 1357003.
        if (MSAdManager.isInitialized()) {
            val adSlot = MsAdSlot.Builder()
                .setPid(slotId) //广告位代码(必填)
                .setFetchCount(1)
                .build()
            // The ad outcome is handled only by this listener; execute returns right after
            // starting the load.
            val loader = RecyclerMixAdLoader(context, adSlot, object : RecyclerAdEventListener {
                override fun onAdReady(ads: List<RecyclerAdData>?) {
                    logger.info(AdType.MS, TAG, "RecyclerMixAdLoader onAdReady 返回广告条数：${ads?.size}")
                    // A null list and an empty list are handled the same way.
                    if (ads.isNullOrEmpty()) {
                        callback.onFailure(
                            MSRewardFeedsTaskResult.createFailure(
                                insertedPos,
                                ad,
                                1357002,
                                null
                            )
                        )//美数无广告
                        // The tracking attributes are copied from the AdInfo and never from the
                        // SDK ad, so nothing is tracked when ad is null even though the callback
                        // still fires.
                        if (ad != null) {
                            val attr = HashMap<String, String>()
                            attr["ad_source"] = ad.adSource.toString()
                            attr["slotId"] = ad.slotId
                            attr["adCategory"] = ad.category
                            attr["location"] = ad.location
                            attr["req_id"] = ad.localReqId
                            attr["req_uid"] = ad.reqUid
                            attr["ext"] = AdTrackerUtil.buildErrorReport(1357002, "")
                            AdTracker.trackEvent("ad-77", attr)
                        }
                    } else {
                        // The slot asks for one ad, so only the first element is used and any
                        // others are ignored.
                        val msAd: RecyclerAdData = ads[0]
                        logger.info(AdType.MS, TAG, "RecyclerMixAdLoader onAdReady msAd.adPatternType:${msAd.adPatternType} 第一个广告：$msAd")
                        // A missing data object or eCPM falls back to "0". Parsing through
                        // BigDecimal accepts decimals and truncates them: "12.7" becomes 12, and
                        // text that does not parse, such as "abc", becomes 0.
                        val ecpm = msAd.data?.ecpm ?: "0"
                        val ecpmVal = ecpm.toBigDecimalOrNull()?.toInt() ?: 0
                        // Both the ad type and the eCPM must pass, and both cases give the same
                        // code, 1357008.
                        if (isSupportedAdType(msAd.adPatternType) && checkEcpmValid(
                                ad,
                                ecpmVal
                            )
                        ) {
                            val images = msAd.imgUrls
                            // A supported ad with a valid eCPM is still rejected when it has no
                            // image URLs.
                            if (!images.isNullOrEmpty()) {
                                // The eCPM is applied to the AdInfo before onSuccess, so the
                                // receiver and the bid report below both see the updated value.
                                applyEcpm(ad, ecpmVal)
                                callback.onSuccess(
                                    MSRewardFeedsTaskResult.createSuccess(
                                        insertedPos, msAd, ad, extra
                                    )
                                )
                                if (ad != null) {
                                    val attr = HashMap<String, String>()
                                    attr["ad_source"] = ad.adSource.toString()
                                    attr["slotId"] = ad.slotId
                                    attr["req_uid"] = ad.reqUid
                                    attr["adCategory"] = ad.category
                                    attr["location"] = ad.location
                                    attr["req_id"] = ad.localReqId
                                    // On success ext holds the bid report for the AdInfo, while
                                    // failures carry an error report with a code.
                                    attr["ext"] = AdTrackerUtil.buildBidReport(ad)
                                    AdTracker.trackEvent("ad-66", attr)
                                }
                            } else {
                                callback.onFailure(
                                    MSRewardFeedsTaskResult.createFailure(
                                        insertedPos,
                                        ad,
                                        1357009,
                                        null
                                    )
                                )//美数广告素材资源不完整
                                if (ad != null) {
                                    val attr = HashMap<String, String>()
                                    attr["ad_source"] = ad.adSource.toString()
                                    attr["slotId"] = ad.slotId
                                    attr["adCategory"] = ad.category
                                    attr["location"] = ad.location
                                    attr["req_id"] = ad.localReqId
                                    attr["req_uid"] = ad.reqUid
                                    attr["ext"] = AdTrackerUtil.buildErrorReport(1357009, "")
                                    AdTracker.trackEvent("ad-77", attr)
                                }
                            }
                        } else {
                            callback.onFailure(
                                MSRewardFeedsTaskResult.createFailure(
                                    insertedPos,
                                    ad,
                                    1357008,
                                    null
                                )
                            )//不支持的美数广告类型 或ecpm不合法
                            if (ad != null) {
                                val attr = HashMap<String, String>()
                                attr["ad_source"] = ad.adSource.toString()
                                attr["slotId"] = ad.slotId
                                attr["adCategory"] = ad.category
                                attr["location"] = ad.location
                                attr["req_id"] = ad.localReqId
                                attr["req_uid"] = ad.reqUid
                                attr["ext"] = AdTrackerUtil.buildErrorReport(1357008, "")
                                AdTracker.trackEvent("ad-77", attr)
                            }
                        }
                    }
                }

                override fun onAdError(errorInfo: AdErrorInfo?) {
                    logger.error(AdType.MS, TAG, "RecyclerMixAdLoader onAdError code：${errorInfo?.code} message：${errorInfo?.message}")
                    // The SDK error code is used when present, otherwise 1357000, and the same
                    // code goes to both the callback and the tracking event.
                    val code = if (errorInfo?.code != null) errorInfo.code else 1357000
                    // The constructor is called directly here instead of createFailure, with no ad
                    // data, so that the SDK's error message is kept in the result.
                    callback.onFailure(
                        MSRewardFeedsTaskResult(
                            insertedPos,
                            null,
                            ad,
                            code,
                            errorInfo?.message
                        )
                    )
                    if (ad != null) {
                        val attr = HashMap<String, String>()
                        attr["ad_source"] = ad.adSource.toString()
                        attr["slotId"] = ad.slotId
                        attr["adCategory"] = ad.category
                        attr["location"] = ad.location
                        attr["req_id"] = ad.localReqId
                        attr["req_uid"] = ad.reqUid
                        attr["ext"] = AdTrackerUtil.buildErrorReport(code, errorInfo?.message)
                        AdTracker.trackEvent("ad-77", attr)
                    }
                }
            })
            // Loading starts only after the listener is attached, so every SDK response reaches
            // the handlers above.
            loader.loadAd()
        } else {
            callback.onFailure(
                MSRewardFeedsTaskResult.createFailure(
                    insertedPos,
                    ad,
                    1357003,
                    null
                )
            )//美数SDK未初始化，不做自动初始化
        }
    }

    override fun getTaskName(): String {
        return "MsRewardFeedsTask"
    }

    /**
     * -1 is returned when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return ad?.adSource ?: -1
    }
}
