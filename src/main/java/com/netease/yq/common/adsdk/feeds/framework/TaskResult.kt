package com.netease.yq.common.adsdk.feeds.framework

import com.netease.yq.common.adsdk.ad.AdInfo

/**
 * Subclasses decide isSuccess and data. elapsedMillis stays 0 and finished stays false until a
 * caller sets them.
 */
abstract class TaskResult(
        val position: Int,
        open var adInfo: AdInfo,
        /**
         * 错误码
         */
        val code: Int,
        /**
         * 错误信息描述
         */
        val message: String
) {
    /**
     * 是否请求成功
     */
    abstract val isSuccess: Boolean

    /**
     * 请求到的数据，即返回的广告数据
     */
    abstract val data: Any?

    var elapsedMillis: Long = 0

    /**
     * 这个请求是否被当结束
     */
    var finished: Boolean = false

    /**
     * 自定义数据
     */
    var tag: String? = null
}
