package com.netease.yq.common.adsdk.tools.log

/**
 * The kind of page a feed ad is shown on, named in feed logs.
 */
enum class AdSceneType(val displayName: String) {
    Feed("信息流"),
    Reward("激励"),
    Splash("开屏")
}
