package com.netease.yq.common.adsdk.feeds.framework.ext

/**
 * The network that won a bid a Meishu ad lost, as Meishu numbers them.
 */
enum class MSAdnType(val type: Int) {
    GDT(1),
    CSJ(2),
    KS(3),
    BD(4),
    OTHER(10)
}
