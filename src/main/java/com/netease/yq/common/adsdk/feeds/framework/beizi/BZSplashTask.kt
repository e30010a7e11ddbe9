/*
 * Loads a Beizi splash ad for one slot inside the feeds task framework and reports the outcome
 * through Task.Callback. execute checks the slot id and SDK initialization, then builds a SplashAd
 * whose listener sends exposure and click tracking, checks eCPM once the ad loads, and hands the
 * ad plus the listener list to a BZSplashTaskResult. Every SDK callback is passed on to the
 * listeners in that list, so code holding the result can observe shown, clicked, closed and tick
 * events that arrive later. Boot parameters parsed from extra in the constructor pick the time
 * value given to SplashAd and the hot-boot flag used in reports.
 */
package com.netease.yq.common.adsdk.feeds.framework.beizi

import android.content.Context
import android.util.Log
import com.beizi.fusion.AdListener
import com.beizi.fusion.SplashAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.beizi.BZAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.buildBeiziSplashExt
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import org.json.JSONObject

class BZSplashTask(
        context: Context, category: String?, insertedPos: Int, ad: AdInfo?, private val slotId: String?,
        extra: JSONObject?, logger: PageWork.Logger
) : Task(context, category, insertedPos, ad, logger) {
    /**
     * The three boot fields come from the Triple returned by parseBootParams(extra), in order
     * first, second, third, and are fixed once the constructor ends.
     */
    private val hotBoot: Boolean
    private val adSlotId: Int
    private val insertedPosCode: Int
    /**
     * The result of a successful load receives this same list, so listeners added to it after the
     * load still receive the callbacks forwarded below.
     */
    private val listeners: ArrayList<AdListener> = ArrayList()
    /**
     * Set in execute and read again inside the listener callbacks, which is why they use splashAd
     * rather than a local value.
     */
    private var splashAd: SplashAd? = null

    init {
        val bootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = bootParams.first
        adSlotId = bootParams.second
        insertedPosCode = bootParams.third
    }

    override fun execute(callback: Task.Callback) {
        // The tag carries category, position and boot mode so that log lines from several tasks
        // running at once can be told apart.
        val tag = "$TAG-$category-pos($position)-hotBoot($hotBoot)"
        // Null and empty slot ids both end the task here with code 1357001, before anything is
        // logged or created.
        if (slotId.isNullOrEmpty()) {
            callback.onFailed(BZSplashTaskResult.createError(position, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.BZ, tag, "execute slotId:$slotId initialized:${BZAdManager.isInitialized()}")
        // Without SDK initialization no SplashAd is built; the task fails at once with code
        // 1357003.
        if (!BZAdManager.isInitialized()) {
            callback.onFailed(BZSplashTaskResult.createError(position, adInfo, 1357003, null))
            return
        }
        // hot and cold boot pass different values to the splash ad
        val splashTime = if (hotBoot) insertedPosCode else adSlotId
        // The anonymous listener holds the callback from execute, so the task finishes only when
        // the SDK reports a load result.
        splashAd = SplashAd(context, null, slotId, object : AdListener {
            // With a null adInfo, no tracking or click report is sent, but SplashAdSpy and the
            // listeners are still called.
            override fun onAdClicked() {
                AdType.BZ.let {
                    SplashLog.d(it, TAG, "点击 slotId:$slotId reqUid:${adInfo?.reqUid}")
                    adInfo?.also { info ->
                        info.clicked = false
                        val params = HashMap<String, String>()
                        params["ad_source"] = "${info.adSource}"
                        params["slotId"] = info.slotId
                        params["adCategory"] = info.category
                        params["location"] = info.location
                        params["req_id"] = info.localReqId
                        params["req_uid"] = info.reqUid
                        // Unlike exposure, the click ext is built from both the boot mode and the
                        // ad info.
                        params["ext"] = AdTrackerUtil.buildLaunchReport(hotBoot, adInfo)
                        AdTracker.trackEvent("ad-2", params) // 点击事件

                        // 通用
                        AdCoreLog.report(
                                info.moduleType,
                                info.moduleId,
                                AdEventType.Click,
                                info.localReqId,
                                200,
                                "广告点击成功",
                                info.extraInfo
                        )

                        // The click report gets a click monitor param built with no options, plus
                        // the ad type name and the JSON form of the ad info as extras.
                        ClickReportTask(
                                info,
                                context,
                                AdMonitorParam.newClickBuilder().build(),
                                it,
                                mapOf("adTypeName" to it.displayName,
                                        "adInfo" to adInfoToJson(info).toString())
                        ).run()
                    }
                    SplashAdSpy.track(adInfo)
                    listeners.forEach { it.onAdClicked() }

                }
            }

            // Tracking and reports run before the listeners hear onAdShown.
            override fun onAdShown() {
                AdType.BZ.let {
                    SplashLog.d(it, TAG, "曝光 slotId:$slotId reqUid:${adInfo?.reqUid}")
                    // The hot-boot report is the fallback; it is replaced only when splashAd
                    // exists and buildBeiziSplashExt returns non-null.
                    var ext = AdTrackerUtil.buildHotBootReport(hotBoot)
                    splashAd?.also { ad ->
                        ext = ad.buildBeiziSplashExt(ext)?.toString() ?: ext
                    }
                    Log.d(TAG, "倍孜扩展字段4=${splashAd?.customExtraJsonData}")
                    adInfo?.also { info ->
                        info.onShown()
                        val params = HashMap<String, String>()
                        params["ad_source"] = "${info.adSource}"
                        params["slotId"] = info.slotId
                        params["adCategory"] = info.category
                        params["location"] = info.location
                        params["req_id"] = info.localReqId
                        params["req_uid"] = info.reqUid
                        params["ext"] = ext
                        AdTracker.trackEvent("ad-1", params) // 曝光事件

                        ColdBootUtils.logAdDisplayTime()

                        // 通用
                        AdCoreLog.report(
                                info.moduleType,
                                info.moduleId,
                                AdEventType.Exposure,
                                info.localReqId,
                                200,
                                "广告曝光",
                                info.extraInfo
                        )
                    }
                    listeners.forEach { it.onAdShown() }
                }
            }

            // A missing splashAd yields an eCPM of 0. When checkEcpmValid rejects the value, the
            // callback fails with 1357002, the listeners get onAdFailedToLoad(1357002), and
            // applyEcpm is never reached. A null adInfo skips the check.
            override fun onAdLoaded() {
                val ecpm = splashAd?.getECPM() ?: 0
                if (adInfo != null && !checkEcpmValid(adInfo, ecpm)) {
                    callback.onFailed(BZSplashTaskResult.createError(position, adInfo, 1357002, null))
                    listeners.forEach { it.onAdFailedToLoad(1357002) }
                    return
                }
                applyEcpm(adInfo, ecpm)
                // The callback is told before the listeners, so a consumer can take the result and
                // add listeners before onAdLoaded is forwarded to the list.
                callback.onSuccess(BZSplashTaskResult.createSuccess(position, splashAd, adInfo, listeners))
                listeners.forEach { it.onAdLoaded() }
            }

            // The SDK error code goes unchanged to both the callback and the listeners.
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.onFailed(BZSplashTaskResult.createError(position, adInfo, errorCode, null))
                listeners.forEach { it.onAdFailedToLoad(errorCode) }
            }

            override fun onAdClosed() {
                listeners.forEach { it.onAdClosed() }
            }

            override fun onAdTick(millisUnitFinished: Long) {
                listeners.forEach { it.onAdTick(millisUnitFinished) }
            }
        }, splashTime)
        // Height adds the status bar to the screen height, e.g. a height of 780.5 dp truncates to
        // 780 and a 24 dp status bar gives 804.
        splashAd?.apply {
            setSpaceParam(HashMap<String, Any>().apply { put("materialInfo", 1) })
            loadAd(
                    AndroidHelper.getScreenWidthDp().toInt(),
                    AndroidHelper.getScreenHeightDp().toInt() + AndroidHelper.getStatusBarHeightDp())
        }
    }

    override fun getTaskName(): String {
        return "$TAG-$slotId"
    }

    /**
     * -1 stands in when there is no ad info.
     */
    override fun getAdSource(): Int {
        return adInfo?.adSource ?: -1
    }

    override fun getSlotId(): String? {
        return slotId
    }

    companion object {
        private const val TAG = "BZSplashTask"
    }
}
