/*
 * Loads a Kuaishou rewarded video ad for a slot and reports it to a Task.Callback as a
 * KSRewardTaskResult. Execute checks the slot id, SDK initialisation and the load manager, then
 * starts an asynchronous load. The load listener takes the first ad, checks its ecpm and either
 * builds a priced success result or fails. Each failure except an empty slot id also tracks event
 * ad-77, and each success tracks event ad-66.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.content.Context
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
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
import org.json.JSONObject

class KSRewardTask(context: Context, category: String?, position: Int,
                   ad: AdInfo?, slotId: String?,
                   logger: PageWork.Logger, extra: JSONObject?) : Task(context, category, position, ad, logger) {

    /**
     * Copied from the constructor; execute stops at once when it is null or empty.
     */
    private val slotId:String?
    private var rewardVideoAd: KsRewardVideoAd? = null

    init {
        this.slotId = slotId
    }

    override fun execute(callback: Task.Callback) {
        val TAG = "KSRewardTask-${getCategory()}-pos(${getPosition()})"

        // An empty slot id fails with 1357001 and no message, and nothing is tracked for it.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(), 1357001, null))
            return
        }

        getLogger().log(AdType.KS, TAG, "execute slotId:$slotId initialized:${KSAdManager.isInitialized()}")

        // Without SDK initialisation no load starts and the task fails with 1357003.
        if (KSAdManager.isInitialized()) {

            val scene = KsScene.Builder(slotId.toLong()).build()

            if (KsAdSDK.getLoadManager() != null) {
                // The outcome arrives later through this listener; only onError and
                // onRewardVideoAdLoad call the callback.
                KsAdSDK.getLoadManager().loadRewardVideoAd(scene, object : KsLoadManager.RewardVideoAdListener {
                    override fun onError(code: Int, msg: String?) {
                        getLogger().log(AdType.KS, TAG, "快手激励 onError $code $msg")

                        callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                                1357000, "快手激励 onError code=$code msg=$msg"))
                        reportError(1357000, "快手激励 onError code=$code msg=$msg")
                    }

                    // An empty or null list fails with 1357002; otherwise the first ad decides the
                    // result.
                    override fun onRewardVideoAdLoad(rewardVideoAdList: MutableList<KsRewardVideoAd>?) {
                        getLogger().log(AdType.KS, TAG, "快手激励 onRewardVideoAdLoad")

                        try {
                            if (rewardVideoAdList.isNullOrEmpty()) {
                                callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                                        1357002, "快手激励 广告数据为空"))

                                reportError(1357002, "快手激励 广告数据为空")
                            } else {
                                rewardVideoAd = rewardVideoAdList[0]

                                // The SDK ecpm is kept as a whole number for the validity check
                                // and for applyEcpm.
                                val ecpm = BigDecimal(rewardVideoAd!!.getECPM()).toInt()
                                // Only an ecpm that passes the AdInfo check gives a success; a
                                // rejected ecpm fails with 1357000.
                                if (getAdInfo().checkEcpmValid(ecpm)) {
                                    getAdInfo()?.applyEcpm(ecpm)

                                    callback.onSuccess(KSRewardTaskResult.createSuccess(getPosition(), rewardVideoAd, getAdInfo())
                                            .apply {
                                                // Price is ecpm divided by 100 with two decimals,
                                                // rounded down, so an ecpm of 2050 becomes 20.50.
                                                setPrice(BigDecimal(ecpm)
                                                        .divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                            })
                                    reportSuccess()
                                } else {
                                    callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                                            1357000, "快手激励 无效广告"))
                                    reportError(1357000, "快手激励 无效广告")
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions raised while reading the ad or building the result end as
                            // 1357006.
                            callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                                    1357006, "快手激励 广告异常 ${e.message}"))
                            reportError(1357006,
                                    "快手激励 广告异常 ${e.message}")
                        }
                    }

                    // Only logs; it does not call the callback or track anything.
                    override fun onRewardVideoResult(rewardVideoResultList: MutableList<KsRewardVideoAd>?) {
                        getLogger().log(AdType.KS, TAG, "快手激励 onRewardVideoResult")
                    }

                })
            } else {
                callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                        1357000, "快手激励 广告加载对象为空"))
                reportError(1357000, "快手激励 广告加载对象为空")
            }
        } else {
            callback.onFailure(KSRewardTaskResult.createError(getPosition(), getAdInfo(),
                    1357003, "快手激励 广告未初始化"))
            reportError(1357003, "快手激励 广告未初始化")
        }
    }

    /**
     * Tracks event ad-77 with the request context and an error payload; nothing is sent when the
     * task has no AdInfo.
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
     * is sent without an AdInfo.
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
        return "KSRewardTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object

}
