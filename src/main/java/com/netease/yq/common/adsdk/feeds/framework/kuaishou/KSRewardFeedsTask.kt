/*
 * Loads one Kuaishou native ad for a reward-feeds slot and hands a KSRewardFeedsTaskResult to the
 * Task callback. execute fails at once on an empty slot id, an uninitialized SDK or a null load
 * manager; otherwise the result comes later from the NativeAdListener. On an accepted ad the eCPM
 * is written into the AdInfo, the eCPM divided by 100 is attached as the result's price, and
 * reportSuccess tracks "ad-66". Every failure after the slot-id check calls the callback first and
 * then reportError, which tracks "ad-77".
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.content.Context
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.kuaishou.KSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

class KSRewardFeedsTask(context: Context, category: String?, insertedPos: Int,
                        ad: AdInfo?, private val slotId: String?,
                        logger: PageWork.Logger, extra: JSONObject?)
    : Task(context, category, insertedPos, ad, logger) {
    /**
     * Holds the most recently loaded ad; it is set before the eCPM check, so it stays set even
     * when that ad is then rejected.
     */
    private var nativeAd: KsNativeAd? = null

    override fun execute(callback: Callback) {
        // Combines name, category and insert position; for category "feed" at position 3 it reads
        // KSRewardFeedsTask-feed-pos(3).
        val tag = "$NAME-${getCategory()}-pos(${getInsertedPos()})"
        // This failure sends no tracking event, unlike the later failures.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357001, null))
            return
        }
        getLogger().log(AdType.KS, tag, "execute slotId:$slotId initialized:${KSAdManager.isInitialized()}")
        if (!KSAdManager.isInitialized()) {
            callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357003, null))
            reportError(1357003, "")
            return
        }
        // slotId is non-null here because of the check above; it must be numeric text for toLong.
        val scene: KsScene = KsScene.Builder(slotId.toLong()).build()

        if (KsAdSDK.getLoadManager() != null) {
            KsAdSDK.getLoadManager().loadNativeAd(scene,
                    object : KsLoadManager.NativeAdListener {
                        override fun onError(errorCode: Int, errorMsg: String?) {
                            getLogger().log(AdType.KS, tag, "快手信息流激励 onError $errorCode $errorMsg")
                            callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357000, "code=$errorCode msg=$errorMsg"))
                            reportError(1357000, "code=$errorCode msg=$errorMsg")
                        }

                        override fun onNativeAdLoad(ads: List<KsNativeAd>?) {
                            getLogger().log(AdType.KS, tag, "快手信息流激励 onNativeAdLoad")
                            // A null or empty list and a null first element both end as failure
                            // 1357002 with the same message.
                            if (ads?.isNotEmpty() == true) {
                                ads[0]?.let {
                                    nativeAd = it
                                    getLogger().log(AdType.KS, tag, "快手信息流激励 onNativeAdLoad = $nativeAd")
                                    // nativeAd was just assigned from it, so the !! cannot fail
                                    // here.
                                    val ecpm = nativeAd!!.ecpm
                                    val ecpmNew = BigDecimal(ecpm)
                                    val ecpmInt = ecpmNew.toInt()
                                    if (checkEcpmValid(getAdInfo(), ecpmInt)) {
                                        getLogger().log(AdType.KS, tag, "快手信息流激励 有效 onNativeAdLoad = $nativeAd")
                                        getAdInfo()?.applyEcpm(ecpmInt)
                                        var result = KSRewardFeedsTaskResult.createSuccess(getInsertedPos(), nativeAd, getAdInfo())
                                        // Price is the eCPM divided by 100, rounded down to two
                                        // decimals: an eCPM of 1234 gives 12.34, and 5 gives 0.05.
                                        result.setPrice(ecpmNew.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                        callback.onSuccess(result)
                                        // The callback runs before the success event is tracked.
                                        reportSuccess()
                                    } else {
                                        callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(),
                                                1357000, "无效的eCPM价格"))
                                        reportError(1357000, "无效的eCPM价格")
                                    }
                                } ?: run {
                                    callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357002, "数据为空"))
                                    reportError(1357002, "数据为空")
                                }
                            } else {
                                callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357002, "数据为空"))
                                reportError(1357002, "数据为空")
                            }
                        }
                    })
        } else {
            callback.onFailure(KSRewardFeedsTaskResult.createError(getInsertedPos(), getAdInfo(), 1357000, "loadManager() is null"))
            reportError(1357000, "loadManager() is null")
            return
        }
    }

    /**
     * Sends an "ad-77" event with the AdInfo's request fields and an error report built from code
     * and message; without an AdInfo nothing is sent.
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

    /**
     * Sends an "ad-66" event whose ext is a bid report built from the AdInfo; without an AdInfo
     * nothing is sent.
     */
    fun reportSuccess() {
        getAdInfo()?.let { ad ->
            val eventProperties = hashMapOf(
                    "ad_source" to ad.adSource.toString(),
                    "slotId" to ad.slotId,
                    "req_uid" to ad.reqUid,
                    "adCategory" to ad.category,
                    "location" to ad.location,
                    "req_id" to ad.localReqId,
                    "ext" to AdTrackerUtil.buildBidReport(ad))
            AdTracker.trackEvent("ad-66", eventProperties)
        }
    }

    override fun getTaskName(): String {
        // Includes the slot id, so a null slot gives the suffix null.
        return "$NAME-$slotId"
    }

    override fun getAdSource(): Int {
        return getAdInfo()?.adSource ?: -1
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object {
        private const val NAME = "KSRewardFeedsTask"
    }
}
