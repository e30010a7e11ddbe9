package com.netease.yq.common.adsdk.feeds.framework.baidu

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult

/**
 * Base of the Baidu results that build their data as getResult and take a later ad through
 * updateAd.
 */
abstract class BDAbstractTaskResult(pos: Int, ad: AdInfo?, code: Int, msg: String?) : TaskResult(pos, ad, code, msg) {

    abstract fun getResult(): Any

    override fun getData(): Any? = getResult()

    open fun updateAd(ad: AdInfo?) {
        super.setAdInfo(ad)
    }

    override fun setAdInfo(ad: AdInfo?) {
        updateAd(ad)
    }
}
