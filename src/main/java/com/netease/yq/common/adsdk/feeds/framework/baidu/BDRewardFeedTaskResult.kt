/*
 * Wraps a Baidu native response, or its absence, as a task result, and a result counts as a
 * success only when a response is present. A price set by the task is kept until setAdInfo
 * attaches an ad info, which then receives it as its ecpm price. getData turns the response into a
 * RewardAdInfo for display.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils

import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.tools.ContextHelper

import java.math.BigDecimal

class BDRewardFeedTaskResult (
    context : Context,
    pos: Int,
    private val response:NativeResponse?,
    adInfo: AdInfo?,
    errorCode: Int = 0,
    errMsg:String? = null
): TaskResult(pos, adInfo, errorCode, errMsg) {

    private var price:BigDecimal? = null

    /**
     * The price is passed on only here, so a price set after the ad info is attached reaches it
     * only on a later setAdInfo call.
     */
    override fun setAdInfo(adInfo: AdInfo?) {
        super.setAdInfo(adInfo)
        if(price != null){
            getAdInfo()?.setEcpmPrice(price!!)
        }
    }

    /**
     * Each call builds a new RewardAdInfo. When the response has a video URL, each call also binds
     * the response to a new XNativeView on the application context.
     */
    override fun getData(): Any? {
        val rewardAdInfo = RewardAdInfo(response, getAdInfo())
        response?.let {
            if(!TextUtils.isEmpty(response.videoUrl)){
                val nativeView = XNativeView(ContextHelper.getApplicationContext())
                rewardAdInfo.xNativeView = nativeView
                rewardAdInfo.xNativeView?.setNativeItem(response)
            }
        }
        return rewardAdInfo
    }

    companion object {
        /** The companion under the name some tasks reach it by. */
        val factory: Companion get() = this

        @JvmStatic
        fun createFailure(context: Context, pos: Int, adInfo: AdInfo?, errorCode: Int, errMsg: String?): BDRewardFeedTaskResult {
            // No response is passed, so isSuccess is false.
            return BDRewardFeedTaskResult(context = context, pos = pos, response = null, adInfo = adInfo, errorCode = errorCode, errMsg = errMsg)
        }

        @JvmStatic
        fun createSuccess(
            context: Context,
            pos: Int,
            nativeResponse: NativeResponse?,
            adInfo: AdInfo?
        ): BDRewardFeedTaskResult {
            return BDRewardFeedTaskResult(context = context, pos = pos, response = nativeResponse, adInfo = adInfo)
        }
    }


    /**
     * A createSuccess call with a null response also reads as a failure here.
     */
    override fun isSuccess(): Boolean {
        return response != null
    }

    fun setPrice(price: BigDecimal){
       this.price = price
    }

}
