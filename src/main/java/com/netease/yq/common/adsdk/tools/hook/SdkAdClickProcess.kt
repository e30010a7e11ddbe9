/*
 * Click handler for SDK ads that ignores the package, download and URL callbacks of
 * BaseAdClickProcess and instead reports the click to AdAnalysis with its tracker code and
 * parameters.
 */
package com.netease.yq.common.adsdk.tools.hook

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.tools.analysis.AdAnalysis
import com.netease.yq.common.adsdk.tools.analysis.AdHookTrackerInfo
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType

/**
 * SDK广告的点击事件处理类。
 *
 * @param context 当前环境的context
 * @param adInfo 广告信息
 * @param params 广告的点击事件监测参数
 * @param adType 广告类型
 * @param trackerCode 监测数据使用的code
 * @param trackerParams 监测数据使用的参数
 */
open class SdkAdClickProcess(
    context: Context, adInfo: AdInfo, params: AdMonitorParam,
    private val adType: AdType,
    private val trackerCode: String,
    private val trackerParams: Map<String, String?>?
) : BaseAdClickProcess(context, adInfo, params) {
    /**
     * These four overrides do nothing here; the class is open, so subclasses may fill them in.
     */
    override fun onPackageOpened(adInfo: AdInfo?, packageName: String?) {}
    override fun onDownloadStarted(adInfo: AdInfo?) {}
    override fun onDownloadFinished(adInfo: AdInfo?) {}
    override fun onOpenUrl(adInfo: AdInfo?, openUrl: String?) {}

    /**
     * Logs the click with the ad type name, then sends one AdHookTrackerInfo. A null trackerParams
     * is sent as an empty map, so the report never carries null params.
     */
    fun reportSdkClick() {
        AdLog.debug(
            TAG, "[" + adType.typeName + "]"
                    + "SDK广告点击事件：" + trackerParams
        )
        AdAnalysis.report(
            AdHookTrackerInfo(
                adInfo, trackerCode,
                if ((trackerParams == null)) emptyMap() else trackerParams
            )
        )
    }

    companion object {
        private const val TAG = "SdkAdClickProcess"
    }
}
