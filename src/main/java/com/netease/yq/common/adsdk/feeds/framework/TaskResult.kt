/*
 * Abstract base for the outcome of one ad request task: position, ad, error code and message, plus
 * timing, finished flag and tag that the task fills in later. Subclasses decide what success means
 * and what data comes back. The JvmName annotations rename the generated accessors so that the
 * explicit getPosition, getAdInfo, setAdInfo and setTag methods can exist next to the properties
 * without JVM signature clashes.
 */
package com.netease.yq.common.adsdk.feeds.framework

import com.netease.yq.common.adsdk.ad.AdInfo

abstract class TaskResult(
        @get:JvmName("positionValue") val position: Int,
        adInfo: AdInfo?,
        /**
         * 错误码
         */
        val code: Int,
        /**
         * 错误信息描述
         */
        @get:JvmName("messageValue") val message: String?
) {
    /**
     * Assigning the property calls assignAdInfo and skips the open setAdInfo, so subclass
     * overrides of setAdInfo run only on explicit calls to it.
     */
    @get:JvmName("adInfoValue") @set:JvmName("assignAdInfo")
    var adInfo: AdInfo? = adInfo

    // The result's values under the other names that its users read them by.
    fun getPos(): Int = position
    fun getPosition(): Int = position
    fun getAd(): AdInfo? = adInfo
    fun getAdInfo(): AdInfo? = adInfo
    @get:JvmName("msgValue") val msg: String? get() = message
    @get:JvmName("posValue") val pos: Int get() = position

    open fun setAdInfo(ad: AdInfo?) {
        adInfo = ad
    }

    /**
     * 是否请求成功
     */
    abstract fun isSuccess(): Boolean

    /**
     * 请求到的数据，即返回的广告数据
     */
    abstract fun getData(): Any?

    var elapsedMillis: Long = 0

    /**
     * 这个请求是否被当结束
     */
    var finished: Boolean = false

    /**
     * 自定义数据
     */
    @set:JvmName("assignTag")
    var tag: String? = null

    /**
     * Behaves the same as assigning tag directly.
     */
    fun setTag(tag: String?) {
        this.tag = tag
    }
}
