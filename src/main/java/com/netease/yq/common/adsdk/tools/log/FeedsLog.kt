package com.netease.yq.common.adsdk.tools.log

/**
 * Log of feed ads: each line is prefixed with the scene and the ad network when they are known.
 */
object FeedsLog {
    private fun line(scene: AdSceneType?, type: AdType?, msg: String?) =
        "[信息流]" + (scene?.let { "[${it.displayName}]" } ?: "") + (type?.let { "[${it.displayName}]" } ?: "") + (msg ?: "")

    @JvmStatic fun debug(scene: AdSceneType?, type: AdType?, tag: String?, msg: String?) = AdLog.debug(tag, line(scene, type, msg))
    @JvmStatic fun error(scene: AdSceneType?, type: AdType?, tag: String?, msg: String?) = AdLog.error(tag, line(scene, type, msg))
}
