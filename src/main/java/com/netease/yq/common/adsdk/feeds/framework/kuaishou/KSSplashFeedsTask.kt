/*
 * Loads one Kuaishou native ad for a splash slot and reports one outcome to the Task.Callback.
 * Construction parses boot params from the extra JSON into a hot-boot flag, a count and a limit.
 * execute checks the slot id, then SDK initialization, then the load manager, and fails with its
 * own error code at each step. On load, the first ad's eCPM is checked and applied to the ad info.
 * A KSSplashFeedsTaskResult then carries the ad, this task's listener list and a price of eCPM
 * divided by 100.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.content.Context
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.kuaishou.KSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 快手信息流开屏广告
 */
class KSSplashFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,                       // 插入index
    ad: AdInfo?,
    private val slotId: String?,            // 广告ID
    extra: JSONObject?,                     // 额外参数
    logger: PageWork.Logger
) : Task(
    context, category, insertedPos, ad, logger
) {
    private var nativeAd: KsNativeAd? = null
    /**
     * The success result keeps a reference to this same list rather than a copy of it.
     */
    private val listeners = ArrayList<KsLoadManager.NativeAdListener>()   // 监听器
    private val hotBoot: Boolean                    // 热启动标记
    private val count: Int
    private val limit: Int

    /**
     * Boot params are parsed once here, so the three values stay fixed for the task's lifetime;
     * hotBoot then feeds the log tag.
     */
    init {
        val bootParams = AggregationAdUtil.instance.parseBootParams(extra)
        hotBoot = bootParams.first
        count = bootParams.second
        limit = bootParams.third
    }

    override fun execute(callback: Task.Callback) {
        val logTag = "KSSplashFeedsTask-$category-pos($position)-hotBoot($hotBoot)"
        // isNullOrEmpty smart-casts slotId to non-null, which lets toLong below be called
        // directly.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(
                KSSplashFeedsTaskResult.createError(position, adInfo, 1357001, null)
            )
            return
        }
        logger.log(AdType.KS, logTag, "execute slotId:$slotId initialized:${KSAdManager.isInitialized()}")
        if (KSAdManager.isInitialized()) {
            val loadId = slotId.toLong()
            val scene = KsScene.Builder(loadId).build()
            if (KsAdSDK.getLoadManager() != null) {
                KsAdSDK.getLoadManager().loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        logger.log(AdType.KS, logTag, "快手信息流开屏 onError $errorCode $errorMsg")
                        callback.onFailure(
                            KSSplashFeedsTaskResult.createError(position, adInfo, 1357000, "code=$errorCode msg=$errorMsg")
                        )
                    }

                    // Each path through this method ends in exactly one onSuccess or onFailure
                    // call; the early return after an invalid eCPM prevents a second callback.
                    override fun onNativeAdLoad(ads: MutableList<KsNativeAd>?) {
                        logger.log(AdType.KS, logTag, "快手信息流开屏 onNativeAdLoad")
                        try {
                            // Only the first ad is used; the rest of the list is ignored.
                            if (ads != null && ads.size > 0) {
                                nativeAd = ads[0]
                                // 判断广告对象是否合法
                                val ecpm = nativeAd!!.ecpm
                                val ecpmFloat = BigDecimal(ecpm)
                                // toInt drops any fraction, so both the validity check and
                                // applyEcpm see the whole-number eCPM.
                                val ecpmInt = ecpmFloat.toInt()
                                if (!checkEcpmValid(adInfo, ecpmInt)) {
                                    callback.onFailure(
                                        KSSplashFeedsTaskResult.createError(
                                            position, adInfo, 1357000, "快手开屏信息流 广告对象无效"
                                        )
                                    )
                                    return
                                }

                                // 成功
                                adInfo?.applyEcpm(ecpmInt)
                                callback.onSuccess(
                                    KSSplashFeedsTaskResult.createSuccess(position, nativeAd, adInfo, listeners)
                                        .apply {
                                            // Price is eCPM divided by 100 at scale 2, rounded
                                            // down: an eCPM of 505 gives 5.05. The result copies
                                            // it into adInfo only when its setAdInfo is called
                                            // later.
                                            setPrice(ecpmFloat.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                        }
                                )
                            } else {
                                callback.onFailure(
                                    KSSplashFeedsTaskResult.createError(position, adInfo, 1357002, "快手开屏信息流 广告数据为空")
                                )
                            }
                        } catch (e: Exception) {
                            // Any exception while reading or checking the ad becomes a failure
                            // that carries its message, so it never escapes the SDK callback.
                            callback.onFailure(
                                KSSplashFeedsTaskResult.createError(position, adInfo, 1357006, "快手开屏信息流 广告异常 ${e.message}")
                            )
                        }
                    }
                })
            } else {
                callback.onFailure(
                    KSSplashFeedsTaskResult.createError(position, adInfo, 1357000, "快手开屏信息流 广告加载对象未空")
                )
            }
        } else {
            callback.onFailure(
                KSSplashFeedsTaskResult.createError(position, adInfo, 1357003, "快手开屏信息流 广告未初始化")
            )
        }
    }

    override fun getPriority(): Int {
        // Falls back to -1 when there is no ad info.
        return adInfo?.getPriority() ?: -1
    }

    override fun getTaskName(): String {
        // The name embeds the slot id, so tasks for the same slot share a name.
        return "KSSplashFeedsTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object {
    }
}
