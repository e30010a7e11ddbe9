package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.tools.log.AdType

/**
 * 广告点击事件上报
 */
class AdClickReporter(
    ad: AdInfo,
    context: Context?,
    param: AdMonitorParam,
    type: AdType,
    map: Map<String, String>
) {
    /**
     * Called once per click from BDSplashTask, after click tracking and logging.
     */
    fun report() {

    }
}
