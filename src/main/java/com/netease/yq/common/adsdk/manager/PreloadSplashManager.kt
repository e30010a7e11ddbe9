/*
 * getInstance lazily creates one manager under Kotlin's synchronized lazy mode, so callers going
 * through it share a single PreloadCsjSplashService instance.
 */
package com.netease.yq.common.adsdk.manager

import com.netease.yq.common.adsdk.dsp.csj.PreloadCsjSplashService

class PreloadSplashManager {
    companion object{
        private val instanceLazy = lazy { PreloadSplashManager() }
        fun getInstance(): PreloadSplashManager {
            return instanceLazy.value
        }
    }

    private val preloadService = PreloadCsjSplashService()

    fun getPreloadService(): PreloadCsjSplashService {
        return preloadService
    }
}
