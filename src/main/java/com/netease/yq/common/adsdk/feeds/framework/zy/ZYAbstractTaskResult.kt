/*
 * Abstract task result that adds a bidding handle and an ad type label to TaskResult; subclasses
 * must supply getBidding, while the label defaults to an empty string.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.octopus.ad.IBidding

    abstract class ZYAbstractTaskResult constructor(
        pos: Int,
        ad: AdInfo?,
        code: Int,
        msg: String?
    ) : TaskResult(pos, ad, code, msg) {
        // 竞价对象
        abstract fun getBidding(): IBidding?
        // 广告类型名称
        open fun getTypeName(): String {
            return ""
        }
        /**
         * These Kotlin properties forward to the overridable getters, so overrides show through
         * them, and Java sees them under the getter names bidding and typeName.
         */
        @get:JvmName("bidding") val bidding: IBidding? get() = getBidding()
        @get:JvmName("typeName") val typeName: String get() = getTypeName()
    }
