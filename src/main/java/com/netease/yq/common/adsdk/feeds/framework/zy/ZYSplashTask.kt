/*
 * Loads one Octopus splash ad for a slot and reports the outcome to a Task.Callback. The
 * constructor reads a hot-boot flag and two timeouts from extra. execute checks the slot and
 * library initialization, sets the load timeout, creates the SplashAd with an anonymous listener
 * and starts the load. On load the listener checks the price against the ad info, then either
 * fails or hands the callback a ZYSplashTaskResult carrying the SplashAd and the shared listeners
 * list. Later click, show, close, tick and failure events are tracked where needed and then
 * forwarded to each listener in that list.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.content.Context
import android.util.Log

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.appendExtraInfo
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.octopus.ad.Octopus
import com.octopus.ad.SplashAd
import com.octopus.ad.SplashAdListener

import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject

class ZYSplashTask(context: Context,
                   category: String?,
                   insertedPos: Int,
                   ad: AdInfo?,
                   slotId: String?,
                   extra: JSONObject?,
                   logger: PageWork.Logger) : Task(context, category, insertedPos, ad, logger) {

    private val slotId = slotId
    private var splashAd: SplashAd? = null
    /**
     * This list instance is passed to each success result. The SDK listener below forwards every
     * event to whatever listeners the list holds at that moment, and nothing in this class adds to
     * it.
     */
    private var listeners = ArrayList<SplashAdListener>()
    /**
     * Set once in init from parseBootParams. hotBoot picks which of the two timeouts execute
     * applies, and it is also passed into the launch and exposure reports.
     */
    private val hotBoot: Boolean
    private val normalTimeout: Int
    private val hotBootTimeout: Int

    init {
        val parseBootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = parseBootParams.first
        normalTimeout = parseBootParams.second
        hotBootTimeout = parseBootParams.third
    }

    override fun execute(callback: Task.Callback) {
        val tag = "ZYSplashTask-${getCategory()}-pos(${getInsertedPos()})-hotBoot($hotBoot)"
        // A null or empty slot fails at once with 1357001. No SplashAd is created, so no listener
        // events follow.
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(ZYSplashTaskResult.failure(getInsertedPos(), getAd(), 1357001, null))
            return
        }
        getLogger().log(AdType.ZY, tag, "execute slotId:$slotId initialized:${ZYAdManager.isInitialized()}")
        if (ZYAdManager.isInitialized()) {
            Octopus.setTimeout(if (hotBoot) hotBootTimeout else normalTimeout)//开屏超时时间
            // The callbacks read the splashAd field rather than a captured local, so the field
            // must be set before any event can arrive.
            splashAd = SplashAd(getContext(), slotId, null, object : SplashAdListener {
                override fun onAdLoaded() {
                    // getPrice is read only when splashAd is non-null. Otherwise price falls back
                    // to 0 and the check below sends the load down the failure path.
                    val price = splashAd?.getPrice() ?:0
                    //是否拦截的逻辑
                    if (splashAd == null || !getAd().checkEcpmValid(price)) {
                        callback.onFailure(ZYSplashTaskResult.failure(getInsertedPos(), getAd(), 1357000, null))
                        listeners.forEach {
                            it.onAdFailedToLoad(1357000)
                        }
                    } else {
                        // applyEcpm writes the accepted price into the ad info before the result
                        // is built, so the callback sees the updated ad info.
                        getAd().applyEcpm(price)
                        val result = ZYSplashTaskResult.success(getInsertedPos(), splashAd, getAd(), listeners)
                        // The price is divided by 100 to two decimals, rounding down, so 1234
                        // becomes 12.34 and 5 becomes 0.05. Building the BigDecimal from the
                        // string form keeps the value exact.
                        result.setPrice(BigDecimal(price.toString()).divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                        // In both branches the callback is told before the listeners.
                        callback.onSuccess(result)
                        listeners.forEach {
                            it.onAdLoaded()
                        }
                    }

                }

                override fun onAdCacheLoaded(success: Boolean) {
                }

                override fun onAdClicked() {
                    SplashLog.d(AdType.ZY, "ZYSplashTask", "点击 slotId:${getAd()?.slotId}")
                    // Tracking, the click report and the click tracker run only when ad info
                    // exists; the listeners are notified either way.
                    getAd()?.apply {
                        setFirstClick(false)

                        val params = HashMap<String, String>()
                        params["ad_source"] = this.adSource.toString()
                        params["slotId"] = this.slotId
                        params["adCategory"] = this.category
                        params["location"] = this.location
                        params["req_id"] = this.localReqId
                        params["req_uid"] = this.reqUid
                        // ext carries the launch report built from the hot-boot flag and the ad
                        // info.
                        val result = AdTrackerUtil.buildLaunchReport(hotBoot, getAd())
                        params["ext"] = result
                        AdTracker.trackEvent("ad-2", params)

                        AdCoreLog.report(this.moduleType, this.moduleName, AdEventType.Click, this.localReqId, 200, "广告点击成功", this.logExtra)
                        ZySplashClickTracker(this@apply, this@ZYSplashTask.getContext(), AdMonitorParam.newClickBuilder().build(), AdType.ZY, mapOf("adTypeName" to AdType.ZY.typeName, "adInfo" to this@apply.adInfoToJson().toString())).start()

                    }
                    listeners.forEach {
                        it.onAdClicked()
                    }
                }

                override fun onAdClosed() {
                    listeners.forEach {
                        it.onAdClosed()
                    }
                }

                // A library load failure passes its own error code unchanged to both the callback
                // and the listeners.
                override fun onAdFailedToLoad(errCode: Int) {
                    callback.onFailure(ZYSplashTaskResult.failure(getInsertedPos(), getAd(), errCode, null))
                    listeners.forEach {
                        it.onAdFailedToLoad(errCode)
                    }
                }

                override fun onAdShown() {
                    SplashLog.d(AdType.ZY, "ZYSplashTask", "曝光 slotId:${getAd()?.slotId}")
                    val originJson = AdTrackerUtil.buildHotBootReport(hotBoot)
                    // When splashAd is present, its extra info is merged into the hot-boot report;
                    // otherwise the bare report string is used.
                    val extro = splashAd?.appendExtraInfo(originJson)?.toString() ?: originJson
                    Log.d("ZYSplashTask", "章鱼扩展字段=${splashAd?.getMediaExtraInfo()}")
                    getAd()?.apply {
                        // The ad is marked exposed before the ad-1 event is sent and before the
                        // display time is logged.
                        markExposed()

                        val params = HashMap<String, String>()
                        params["ad_source"] = this.adSource.toString()
                        params["slotId"] = this.slotId
                        params["adCategory"] = this.category
                        params["location"] = this.location
                        params["req_id"] = this.localReqId
                        params["req_uid"] = this.reqUid
                        params["ext"] = extro
                        AdTracker.trackEvent("ad-1", params)

                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(this.moduleType, this.moduleName, AdEventType.Exposure, this.localReqId, 200, "广告曝光", this.logExtra)
                    }
                    listeners.forEach {
                        it.onAdShown()
                    }
                }

                override fun onAdTick(millisUnitFinished: Long) {
                    listeners.forEach {
                        it.onAdTick(millisUnitFinished)
                    }
                }

            })
            // The !! holds because splashAd was assigned on the line above. The load is started
            // after the browser option is set.
            splashAd!!.openAdInNativeBrowser(true)
            splashAd!!.loadAd()
        } else {
            // The library is not initialized, so the task fails with 1357003 and creates no ad.
            callback.onFailure(ZYSplashTaskResult.failure(getInsertedPos(), getAd(), 1357003, null))
        }
    }

    override fun getAdSource(): Int {
        // Returns -1 when the task has no ad info.
        return getAd()?.adSource ?: -1
    }

    override fun getTaskName(): String {
        return "ZYSplashTask-$slotId"
    }

    override fun getSlotId(): String? = slotId

    companion object

}
