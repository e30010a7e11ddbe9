package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.tools.log.AdType

/**
 * 广告点击事件上报
 */
open class AdClickReporter(
    private val adInfo: AdInfo,
    private val context: Context?,
    private val monitor: AdMonitorParam?,
    private val type: AdType?,
    private val extras: Map<String, String>?
) {
    /** The same report for the callers that hand in the context first. */
    constructor(ctx: Context?, ad: AdInfo, param: AdMonitorParam?, adType: AdType?, extraParams: Map<String, String>?) :
            this(ad, ctx, param, adType, extraParams)

    /**
     * Called once per click from BDSplashTask, after click tracking and logging: sends the ad's
     * click monitor urls and reports the click to the host.
     */
    fun report() {
        adInfo.onClick(context, monitor, type, extras)
    }

    // The names the other click reports run by.
    fun execute() = report()
    fun start() = report()
    fun handle() = report()
    fun run() = report()
}
