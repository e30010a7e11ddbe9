package com.netease.yq.common.adsdk.dsp.csj

import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo

/**
 * Keeps a CSJ splash ad loaded ahead of the next start; once such an ad is shown it is cleared.
 */
class PreloadCsjSplashService {
    var preloaded: SplashAdInfo? = null

    fun clearPreload() {
        preloaded = null
    }
}
