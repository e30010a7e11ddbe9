/*
 * Loads one Baidu splash ad for a slot and turns the SDK's callbacks into a single Task result
 * plus page-level notifications. execute checks the slot id and SDK initialization, then picks a
 * hot- or cold-boot timeout parsed from the extra JSON at construction. It then builds and loads a
 * SplashAd whose listener does the rest of the work. On load the eCPM level is read and validated:
 * success hands the callback a BDSplashTaskResult holding the SplashAd and the listeners list, and
 * each failure path hands it a failure result with its own code. Each later SDK event is logged
 * and relayed to every entry in listeners, and click and exposure are also tracked and reported.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap

/**
 * 百度开屏广告组合任务
 * @param context 上下文
 * @param slotId 广告位id
 */
class BDSplashTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    extra: JSONObject?,
    logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Set in execute just before load(), so onADLoaded can read the eCPM level from it; stays null
     * when execute returns early.
     */
    private var splashAd: SplashAd? = null
    /**
     * Page listeners that every SDK callback relays to; this same list instance is put into the
     * success result, and nothing in this class adds to it.
     */
    private val listeners: ArrayList<SplashInteractionListener> = ArrayList()

    /**
     * 是否热启动
     */
    private val hotBoot: Boolean
    private val coldBootTimeout: Int
    private val hotBootTimeout: Int

    /**
     * parseBootParams yields a triple: whether this is a hot boot, then the cold-boot timeout,
     * then the hot-boot timeout; execute uses only the one that matches hotBoot.
     */
    init {
        val bootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = bootParams.first
        coldBootTimeout = bootParams.second
        hotBootTimeout = bootParams.third
    }

    /**
     * 执行加载任务
     */
    override fun execute(callback: Task.Callback) {
        val logTag = "BDSplashTask-${getCategory()}-pos(${getPos()})-hotBoot($hotBoot)"
        // A null or empty slot id fails at once with 1357001, before logging or touching the SDK;
        // page listeners are not told.
        if (slotId.isNullOrEmpty()){
            callback.onFailure(BDSplashTaskResult.createFailure(
                pos = getPos(),
                ad = getAd(),
                code = 1357001,
                msg = null
            ))
            return
        }
        getLogger().log(AdType.BD, logTag , "execute slotId:$slotId initialized:${BDAdManager.isInitialized()}")
        // Without an initialized SDK no SplashAd is created and the else branch fails with
        // 1357003; listeners again get nothing.
        if (BDAdManager.isInitialized()){
            // Example: hotBoot true with a cold timeout of 3000 and a hot one of 1500 sends "1500"
            // as the request's timeout extra.
            val timeout = if (hotBoot){
                hotBootTimeout
            }else{
                coldBootTimeout
            }
            // 创建开屏视图
            val requestParameters = RequestParameters.Builder()
                .addExtra("timeout", "$timeout")
                .build()
            //创建开屏容器
            splashAd = SplashAd(getContext(), slotId, requestParameters, object : SplashInteractionListener {
                override fun onADLoaded() {
                        try {
                            // If the level can't be converted to a number, the BigDecimal
                            // constructor throws and the catch below reports 1357006; toInt drops
                            // any fraction, so a level of "1234.56" is checked and recorded as
                            // 1234.
                            val ecpmBig = BigDecimal(splashAd?.getECPMLevel())
                            val ecpm = ecpmBig.toInt()
                            getLogger().log(AdType.BD, logTag , "百度开屏广告 onADLoaded eCPM=${ecpm}")
                            // 判断广告是否有效
                            if (getAd().checkEcpmValid(ecpm)) {
                                getLogger().log(AdType.BD, logTag , "百度开屏广告加载")
                                // 记录 eCPM
                                getAd()?.applyEcpm(ecpm)

                                // 结果
                                callback.onSuccess(BDSplashTaskResult.createSuccess(getPos(), splashAd, getAd(), listeners).apply {
                                    this.ecpm = ecpmBig.divide(BigDecimal("100"), 2, RoundingMode.FLOOR)
                                })
                                // 页面回调
                                listeners.forEach {
                                    it.onADLoaded()
                                }
                            } else {
                                getLogger().log(AdType.BD, logTag , "百度开屏广告 无效广告")
                                // Rejected by checkEcpmValid: fails with 1357002, and listeners
                                // get the same message.
                                callback.onFailure(BDSplashTaskResult.createFailure(
                                    pos = getPos(),
                                    ad = getAd(),
                                    code = 1357002,
                                    msg ="无效广告"
                                ))
                                // 页面回调
                                listeners.forEach {
                                    it.onAdFailed("无效广告")
                                }
                            }
                        }catch (e1:Exception){
                            // Any exception in the steps above, including the level conversion,
                            // ends here with code 1357006 carrying the exception message.
                            getLogger().log(AdType.BD, logTag , "百度开屏广告加载异常: ${e1.message}")
                            // 回调加载失败
                            callback.onFailure(BDSplashTaskResult.createFailure(
                                pos = getPos(),
                                ad = getAd(),
                                code = 1357006,
                                msg ="广告异常：${e1.message}"
                            ))
                            // 页面回调
                            listeners.forEach {
                                it.onAdFailed("百度开屏广告加载异常")
                            }
                        }
                }

                override fun onAdFailed(reason: String?) {
                    getLogger().log(AdType.BD, logTag , "onAdFailed $reason")
                    // SDK-side load failure: its reason passes through unchanged as the message of
                    // a 1357000 result and to every listener.
                    callback.onFailure(BDSplashTaskResult.createFailure(
                        pos = getPos(),
                        ad = getAd(),
                        code = 1357000,
                        msg = reason
                    ))
                    // 页面回调
                    listeners.forEach {
                        it.onAdFailed(reason)
                    }
                }

                override fun onAdClick() {
                    getLogger().log(AdType.BD, logTag , "onAdClick")
                    SplashLog.d(AdType.BD, "BDSplashTask", "点击 slotId:${getAd()?.slotId}")
                    // Everything down to the click report runs only when the task has an AdInfo;
                    // listeners below are notified either way, and the ad is made non-reusable
                    // once clicked.
                    getAd()?.let {
                        it.setReusable(false)
                        // 打点
                        val params = HashMap<String, String>()
                        params["ad_source"] = it.adSource.toString()
                        params["slotId"] = it.slotId
                        params["adCategory"] = it.category
                        params["location"] = it.location
                        params["req_id"] = it.localReqId
                        params["req_uid"] = it.reqUid
                        // The click's ext uses the launch report built from boot mode and the ad,
                        // while exposure below uses only the boot-mode report.
                        params["ext"] = AdTrackerUtil.buildLaunchReport(
                            hotBoot = hotBoot,
                            adInfo = this@BDSplashTask.getAd()
                        )
                        // Order: tracker event "ad-2", then the core log Click entry, then
                        // AdClickReporter passes the ad, a fresh click monitor param and extras
                        // holding the ad as JSON to adInfo.onClick.
                        AdTracker.trackEvent("ad-2", params)
                        AdCoreLog.report(it.adPlatform, it.adId, AdEventType.Click, it.localReqId, 200,
                            "广告点击成功", it.extraInfo)

                        // 点击上报
                        AdClickReporter(it, getContext(),
                            AdMonitorParam.newClickBuilder().build(),
                            AdType.BD, mapOf(
                                "adTypeName" to AdType.BD.typeName,
                                "adInfo" to it.adInfoToJson().toString(),
                            )).report()
                    }
                    // Listeners are told only after the tracking and reporting calls have been
                    // made.
                    listeners.forEach {
                        it.onAdClick()
                    }
                }

                // onAdPresent through onAdCacheFailed only log and relay to listeners; they change
                // no task state.
                override fun onAdPresent() {
                    getLogger().log(AdType.BD, logTag , "onAdPresent")
                    //如果广告在当前页面显示就回调此方法
                    listeners.forEach {
                        it.onAdPresent()
                    }
                }

                override fun onAdDismissed() {
                    getLogger().log(AdType.BD, logTag , "onAdDismissed")
                    //如果广告展示结束就回调此方法
                    listeners.forEach {
                        it.onAdDismissed()
                    }
                }

                override fun onLpClosed() {
                    getLogger().log(AdType.BD, logTag , "onLpClosed")
                    //自家广告物料到达落地页，落地页被关闭回调此方法
                    listeners.forEach {
                        it.onLpClosed()
                    }
                }

                override fun onAdSkip() {
                    getLogger().log(AdType.BD, logTag , "onAdSkip")
                    //闪屏广告被跳过就回调此方法
                    listeners.forEach {
                        it.onAdSkip()
                    }
                }

                override fun onAdCacheSuccess() {
                    getLogger().log(AdType.BD, logTag , "onAdCacheSuccess")
                    // 广告缓存成功
                    listeners.forEach {
                        it.onAdCacheSuccess()
                    }
                }

                override fun onAdCacheFailed() {
                    getLogger().log(AdType.BD, logTag , "onAdCacheFailed")
                    // 广告缓存失败
                    listeners.forEach {
                        it.onAdCacheFailed()
                    }
                }

                override fun onAdExposed() {
                    getLogger().log(AdType.BD, logTag , "onAdExposed")
                    SplashLog.d(AdType.BD, "BDSplashTask", "曝光 slotId:$slotId reqUid:${getAd()?.reqUid}")
                    // 打点
                    val ext = AdTrackerUtil.buildHotBootReport(hotBoot = hotBoot)
                    getAd()?.let {
                        // markExposed, then tracker event "ad-1", the cold-boot display time and
                        // the core log Exposure entry, in that order; all of them are skipped when
                        // getAd() is null.
                        it.markExposed()
                        val params = HashMap<String, String>()
                        params["ad_source"] = it.adSource.toString()
                        params["slotId"] = it.slotId
                        params["adCategory"] = it.category
                        params["location"] = it.location
                        params["req_id"] = it.localReqId
                        params["req_uid"] = it.reqUid
                        params["ext"] = ext
                        AdTracker.trackEvent("ad-1", params)
                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(it.adPlatform, it.adId, AdEventType.Exposure, it.localReqId, 200,
                            "广告曝光", it.extraInfo)
                    }

                    listeners.forEach {
                        it.onAdExposed()
                    }
                }

            })
            // Starts the request; results arrive only through the listener above, so execute
            // returns on this path without calling the callback itself.
            splashAd?.load()
        }else{
            // SDK not initialized: fails with 1357003 and no message.
            callback.onFailure(BDSplashTaskResult.createFailure(
                pos = getPos(),
                ad = getAd(),
                code = 1357003,
                msg = null
            ))
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no ad.
        return getAd()?.adSource ?: -1
    }

    /**
     * 用于表识当前任务
     */
    override fun getTaskName(): String {
        // A null slot id yields the text "BDSplashTask-null".
        return "BDSplashTask-$slotId"
    }


    override fun getSlotId(): String? {
        return slotId
    }

    companion object
}
