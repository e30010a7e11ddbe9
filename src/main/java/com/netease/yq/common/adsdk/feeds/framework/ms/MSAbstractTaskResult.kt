/*
 * Base for Meishu task results. It exposes a bidding object and a display name, and getAdName
 * defaults to an empty string.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import com.meishu.sdk.core.s2s.ISBidding
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

abstract class MSAbstractTaskResult(pos: Int, adInfo: AdInfo?, code: Int, msg: String?):TaskResult(pos, adInfo, code, msg) {
    abstract fun getBidding(): ISBidding?

    open fun getAdName(): String {
        return ""
    }
    /**
     * JvmName renames the generated getters to bidding() and adName(), which would otherwise clash
     * with getBidding() and getAdName() on the JVM.
     */
    @get:JvmName("bidding") val bidding: ISBidding? get() = getBidding()
    @get:JvmName("adName") val adName: String get() = getAdName()
}
