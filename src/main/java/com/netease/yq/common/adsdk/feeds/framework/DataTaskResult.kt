package com.netease.yq.common.adsdk.feeds.framework

import com.netease.yq.common.adsdk.ad.AdInfo

/**
 * The result of a task whose ad data is built when the load fills: success is having that data.
 */
class DataTaskResult(pos: Int, private val data: Any?, ad: AdInfo?, code: Int = 0, msg: String? = null) :
    TaskResult(pos, ad, code, msg) {

    override fun isSuccess(): Boolean = data != null

    override fun getData(): Any? = data

    companion object {
        @JvmStatic
        fun success(pos: Int, data: Any, ad: AdInfo?) = DataTaskResult(pos, data, ad)

        @JvmStatic
        fun failure(pos: Int, ad: AdInfo?, code: Int, msg: String?) = DataTaskResult(pos, null, ad, code, msg)
    }
}
