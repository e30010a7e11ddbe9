/*
 * Enumerates ad modules for AdCoreLog; displayName gives the log tag text and the constant name
 * goes into the payload.
 */
package com.netease.yq.common.adsdk.log

enum class AdModuleType {
    Splash,
    /**
     * 激励广告
     */
    Reward,

    Feed,
    Video,
    Global,
    Other;

    val displayName: String
        get() {
            return when (this) {
                Splash -> "开屏广告"
                Reward -> "激励广告"
                Feed -> "信息流广告"
                Video -> "视频流广告"
                Global -> "全局广告"
                Other -> "其他广告"
            }
        }
}
