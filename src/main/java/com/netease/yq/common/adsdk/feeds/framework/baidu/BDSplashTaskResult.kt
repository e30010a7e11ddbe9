/*
 * Carries the outcome of one Baidu splash load: either a loaded SplashAd with its listeners, or a
 * failure code and message, each together with a position and AdInfo. Success depends only on
 * whether the SplashAd is non-null, so the two factories decide it. getResult wraps the parts into
 * a SplashAdInfo, and updateAd copies a set ecpm onto the current ad's vipPrice.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import java.math.BigDecimal

/**
 * 百度开屏广告加载任务返回结果
 */
class BDSplashTaskResult (
    pos: Int,
    /**
     * 加载成功返回的广告信息
     */
    private val bdAd: SplashAd?,
    ad: AdInfo?,
    /**
     * 页面回调
     */
    private val bdyAdListeners: List<SplashInteractionListener>?,
    code: Int = 0,
    msg: String? = null
) : BDAbstractTaskResult(pos = pos,ad = ad,code = code, msg = msg) {

    /**
     * Both factories leave this null; BDSplashTask sets it right after createSuccess, so failure
     * results never carry one.
     */
    var ecpm: BigDecimal? = null

    /**
     * super runs first so the price lands on the ad the result now holds; nothing is written while
     * ecpm is null or there is no ad.
     */
    override fun updateAd(ad: AdInfo?) {
        super.updateAd(ad)
        ecpm?.let { ecpm->
            getAd()?.let {
                it.vipPrice = ecpm
            }
        }
    }

    /**
     * A success result built with a null SplashAd still reports false here.
     */
    override fun isSuccess(): Boolean {
        return bdAd!=null
    }

     override fun getResult(): Any {
        return SplashAdInfo(getPos(), bdAd, getAd(), bdyAdListeners)
    }

    companion object{
        /**
         * 创建失败
         */
        @JvmStatic
        fun createFailure(
            pos:Int,
            ad:AdInfo?,
            code:Int,
            msg:String?
        ): BDSplashTaskResult {
            return BDSplashTaskResult(
                pos = pos,
                bdAd = null,
                ad = ad,
                bdyAdListeners = null,
                code = code,
                msg = msg
            )
        }

        /**
         * 创建成功
         */
        @JvmStatic
        fun createSuccess(
            pos: Int,
            bdAd: SplashAd?,
            ad:AdInfo?,
            zyAdListeners: List<SplashInteractionListener>?
        ): BDSplashTaskResult {
            return BDSplashTaskResult(
                pos = pos,
                bdAd = bdAd,
                ad = ad,
                bdyAdListeners = zyAdListeners
            )
        }
    }

}
