/*
 * Loads one native ad from the Octopus SDK for a feed position and reports the outcome through the
 * Task.Callback passed to execute. execute runs a chain of guards (slot id, SDK initialisation,
 * Activity context), and each one fails at once with its own code. Past them it builds a NativeAd
 * whose listener later delivers either a failure or a success result. On success the price is
 * checked and applied to the AdInfo, then an "ad-66" event is tracked. Every failure after the
 * load starts tracks "ad-77" with an error report instead.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.app.Activity
import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdListener
import com.octopus.ad.NativeAdResponse

class ZYRewardSignInFeedsTask(context: Context, category: String?, insertedPos: Int,
                              ad: AdInfo?,
                              private val slotId: String?,
                              logger: PageWork.Logger)
    : Task(context, category, insertedPos, ad, logger) {

    /**
     * Assigned in execute before loadAd, so it is already set when onAdLoaded reads it and hands
     * it to createSuccess.
     */
    private var nativeAd: NativeAd? = null

    public override fun execute(callback: Task.Callback) {
        // Used only as a log prefix; for example, category "feed" at position 3 gives
        // "TAG-feed-pos(3)".
        val tag = "TAG-" + getCategory() + "-pos(" + getInsertedPos() + ")"
        // 如果没有队列id
        if (slotId.isNullOrEmpty()) {
            // A null or empty slotId fails synchronously with 1357001 and starts no request and no
            // tracking.
            callback.onFailure(ZYRewardSignInFeedsTaskResult.createFailure(getInsertedPos(), getAdInfo(), 1357001,
                    null))
        } else {
            getLogger().log(AdType.ZY, tag, "execute slotId:" + slotId
                    + " initialized:" + ZYAdManager.isInitialized())
            // An uninitialised manager fails with 1357003 in the outer else, before any SDK object
            // is created.
            if (ZYAdManager.isInitialized()) {
                // A non-Activity context fails with 1357007 and no NativeAd is built.
                if (getContext() is Activity) {
                    nativeAd = com.octopus.ad.NativeAd(getContext(), slotId, object : NativeAdListener {
                        override fun onAdFailed(errorCode: Int) {
                            // The callback is notified before tracking runs. The message carries
                            // the slot id; for example, slot "abc" gives
                            // "ZYRewardSignInFeedsTask_slotId_abc".
                            callback.onFailure(ZYRewardSignInFeedsTaskResult.createFailure(
                                getInsertedPos(),
                                getAdInfo(),
                                errorCode,
                                "ZYRewardSignInFeedsTask_slotId_" + slotId
                            ))
                            // Tracking is skipped entirely when there is no AdInfo. Inside apply,
                            // unqualified getters resolve on the AdInfo receiver first and fall
                            // back to the task.
                            getAdInfo()?.apply {
                                val kv = hashMapOf<String, String>()
                                kv["ad_source"] = getAdSource().toString()
                                kv["slotId"] = getSlotId()
                                kv["adCategory"] = getCategory()
                                kv["location"] = getLocation()
                                kv["req_id"] = getLocalReqId()
                                kv["req_uid"] = getReqUid()
                                kv["ext"] = AdTrackerUtil.buildErrorReport(
                                    errorCode,
                                    ""
                                )
                                AdTracker.trackEvent("ad-77", kv)
                            }
                        }

                        override fun onAdLoaded(zyAd: NativeAdResponse?) {
                            // A null response yields price 0, but the null check below still
                            // forces the failure branch before that price matters.
                            val price = zyAd?.getPrice()?:0
                            // A missing response and a price rejected by checkEcpmValid both fail
                            // with the same code, 1357002.
                            if (zyAd == null || !checkEcpmValid(
                                    getAdInfo(),
                                    price
                                )
                            ) {
                                callback.onFailure(ZYRewardSignInFeedsTaskResult.createFailure(
                                    getInsertedPos(),
                                    getAdInfo(),
                                    1357002,
                                    null
                                ))
                                getAdInfo()?.apply {
                                    val kv = hashMapOf<String, String>()
                                    kv["ad_source"] = getAdSource().toString()
                                    kv["slotId"] = getSlotId()
                                    kv["adCategory"] = getCategory()
                                    kv["location"] = getLocation()
                                    kv["req_id"] = getLocalReqId()
                                    kv["req_uid"] = getReqUid()
                                    kv["ext"] = AdTrackerUtil.buildErrorReport(
                                        1357002,
                                        ""
                                    )
                                    AdTracker.trackEvent("ad-77", kv)
                                }
                            } else {
                                // Runs before onSuccess, so the AdInfo has already gone through
                                // applyEcpm when the caller receives the success result.
                                applyEcpm(
                                    getAdInfo(),
                                    price
                                )
                                callback.onSuccess(ZYRewardSignInFeedsTaskResult.createSuccess(
                                    getInsertedPos(),
                                    zyAd,
                                    nativeAd,
                                    getAdInfo()
                                ))
                                getAdInfo()?.apply {
                                    val kv = hashMapOf<String, String>()
                                    kv["ad_source"] = getAdSource().toString()
                                    kv["slotId"] = getSlotId()
                                    kv["req_uid"] = getReqUid()
                                    kv["adCategory"] = getCategory()
                                    kv["location"] = getLocation()
                                    kv["req_id"] = getLocalReqId()
                                    // Unlike the failure events, ext here carries a bid report
                                    // built from the AdInfo itself rather than an error code.
                                    kv["ext"] = AdTrackerUtil.buildBidReport(this)
                                    AdTracker.trackEvent("ad-66", kv)
                                }
                            }
                        }
                    })
                    // Set on the loader before loadAd is called.
                    nativeAd?.openAdInNativeBrowser(true)
                    nativeAd?.loadAd()
                } else {
                    callback.onFailure(ZYRewardSignInFeedsTaskResult.createFailure(
                            getInsertedPos(),
                            getAdInfo(),
                            1357007,
                            null))
                }
            } else {
                callback.onFailure(ZYRewardSignInFeedsTaskResult.createFailure(getInsertedPos(), getAdInfo(), 1357003,
                        null))
            }
        }
    }

    // 获取广告源
    override fun getAdSource(): Int {
        // Returns -1 when the task has no AdInfo.
        return getAdInfo()?.getAdSource()?:-1
    }

    override fun getTaskName(): String? {
        return "ZYRewardSignInFeedsTask"
    }
}
