/*
 * Loads one native feed ad from the Kuaishou SDK for a slot and reports the outcome to a
 * Task.Callback as a KSRewardSignFeedsTaskResult. Execute checks the slot id, SDK initialisation
 * and the load manager in turn, then starts an asynchronous load whose listener picks the first
 * ad, checks its ecpm and builds a success result carrying the ad and the price. Each failure path
 * calls onFailure with its own code and then reportError, while a success calls reportSuccess.
 * Every SDK callback is also passed on to the listeners in nativeAdListeners once the task has
 * handled it.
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
import java.math.BigDecimal
import java.math.RoundingMode

class KSRewardSignFeedsTask(context: Context, category: String?, position: Int,
                            ad: AdInfo?, slotId: String?,
                            logger: PageWork.Logger) : Task(context, category, position, ad, logger) {

    /**
     * Copied from the constructor; execute stops before any SDK call when it is null or empty.
     */
    private val slotId:String?
    private val nativeAdListeners = arrayListOf<KsLoadManager.NativeAdListener>()
    /**
     * Set to the first ad of a non-empty load result; stays null until one arrives.
     */
    private var nativeAd: KsNativeAd? = null

    init {
        this.slotId = slotId
    }

    /**
     * Slot and initialisation checks fail at once, before any load; otherwise the result arrives
     * later through the SDK listener, so callback is called on the SDK's schedule, not before
     * execute returns.
     */
    override fun execute(callback: Task.Callback) {
        val TAG = "KSRewardSignFeedsTask-${getCategory()}-pos(${getPosition()})"
        // An empty slot id fails with 1357001 and no message, and nothing is tracked for it.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                    getPosition(), getAdInfo(), 1357001, null))
            return
        }

        getLogger().log(AdType.KS, TAG, "execute slotId:$slotId initialized:${KSAdManager.isInitialized()}")

        // Without SDK initialisation no load is attempted and the task fails with 1357003.
        if (KSAdManager.isInitialized()) {

            // Covers building the scene and starting the load; a slot id that is not numeric makes
            // toLong throw and ends here as 1357006.
            try {
                val scene = KsScene.Builder(slotId.toLong()).build()

                if (KsAdSDK.getLoadManager() != null) {

                    KsAdSDK.getLoadManager().loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
                        override fun onError(code: Int, msg: String?) {
                            getLogger().log(AdType.KS, TAG, "快手信息流  onError $code $msg")

                            callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                                    getPosition(), getAdInfo(), 1357000, "code=$code msg=$msg"))

                            reportError(1357000, "code=$code msg=$msg")

                            // Listeners hear about the error only after the callback and tracking
                            // have run.
                            nativeAdListeners.forEach {
                                it.onError(code, msg)
                            }
                        }

                        override fun onNativeAdLoad(ads: MutableList<KsNativeAd>?) {
                            getLogger().log(AdType.KS, TAG, "快手信息流 onNativeAdLoad")

                            try {
                                if (!ads.isNullOrEmpty()) {
                                    // Only the first ad is used; any further ads in the list are
                                    // ignored.
                                    val ksNativeAdData = ads[0]
                                    nativeAd = ksNativeAdData

                                    // A null ad counts as ecpm 0. The value is kept as a whole
                                    // number for the validity check and for applyEcpm.
                                    val ecpm = BigDecimal(nativeAd?.getECPM() ?: 0).toInt()

                                    // Only an ecpm that passes the AdInfo check gives a success; a
                                    // rejected ecpm fails with 1357000.
                                    if (getAdInfo().checkEcpmValid(ecpm)) {
                                        getAdInfo()?.applyEcpm(ecpm)

                                        callback.onSuccess(KSRewardSignFeedsTaskResult.createSuccess(
                                                getPosition(), nativeAd, getAdInfo(), nativeAdListeners)
                                                .apply {
                                                    // The result price is the ecpm divided by 100 with
                                                    // two decimals, rounded down, so an ecpm of 1234
                                                    // becomes 12.34 and 5 becomes 0.05.
                                                    setEcpm(BigDecimal(ecpm)
                                                            .divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                                })
                                        reportSuccess()
                                    } else {
                                        callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                                                getPosition(), getAdInfo(),
                                                1357000, "快手开屏信息流 广告对象无效"))

                                        reportError(1357000, "快手开屏信息流 广告对象无效")
                                    }

                                } else {
                                    callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                                            getPosition(), getAdInfo(),
                                            1357002, "快手开屏信息流 广告数据为空"))

                                    reportError(1357002, "快手开屏信息流 广告数据为空")
                                }

                            } catch (e: Exception) {
                                // Exceptions raised while reading the ad, checking its ecpm or
                                // building the result all end as 1357006.
                                callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                                        getPosition(), getAdInfo(),
                                        1357006, "快手开屏信息流 广告异常 ${e.message}"))

                                reportError(1357006, "快手开屏信息流 广告异常 ${e.message}")
                            }

                            // Forward the load result to the registered listeners
                            nativeAdListeners.forEach {
                                // Runs on every load path, including an empty list and a caught
                                // exception, and receives the list exactly as the SDK sent it.
                                it.onNativeAdLoad(ads)
                            }
                        }

                    })

                } else {
                    callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                            getPosition(), getAdInfo(),
                            1357000, "快手开屏信息流 广告加载对象未空"))

                    reportError(1357000, "快手开屏信息流 广告加载对象未空")
                }

            } catch (e: Exception) {
                callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                        getPosition(), getAdInfo(),
                        1357006, "快手开屏信息流 广告异常 ${e.message}"))

                reportError(1357006, "快手开屏信息流 广告异常 ${e.message}")
            }
        } else {
            callback.onFailure(KSRewardSignFeedsTaskResult.createError(
                    getPosition(), getAdInfo(),
                    1357003, "快手开屏信息流 广告未初始化"))

            reportError(1357003, "快手开屏信息流 广告未初始化")
        }
    }

    /**
     * Tracks event ad-77 with the request context and an error payload built from code and
     * message; nothing is sent when the task has no AdInfo.
     */
    fun reportError(code: Int, errorMsg: String) {
        getAdInfo()?.apply {
            val map = HashMap<String, String>()
            map["ad_source"] = getAdSource().toString()
            map["slotId"] = getSlotId()
            map["adCategory"] = getCategory()
            map["location"] = getLocation()
            map["req_id"] = getLocalReqId()
            map["req_uid"] = getReqUid()
            map["ext"] = AdTrackerUtil.buildErrorReport(code, errorMsg)
            AdTracker.trackEvent("ad-77", map)
        }
    }

    /**
     * Tracks event ad-66 with the request context and a bid payload built from the AdInfo; nothing
     * is sent when the task has no AdInfo.
     */
    fun reportSuccess() {
        getAdInfo()?.apply {
            val map = HashMap<String, String>()
            map["ad_source"] = getAdSource().toString()
            map["slotId"] = getSlotId()
            map["req_uid"] = getReqUid()
            map["adCategory"] = getCategory()
            map["location"] = getLocation()
            map["req_id"] = getLocalReqId()
            map["ext"] = AdTrackerUtil.buildBidReport(this)
            AdTracker.trackEvent("ad-66", map)
        }
    }

    /**
     * Returns -1 when the task has no AdInfo.
     */
    override fun getAdSource(): Int {
        return getAdInfo()?.getAdSource() ?: -1
    }

    override fun getTaskName(): String {
        return "KSRewardSignFeedsTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object

}
