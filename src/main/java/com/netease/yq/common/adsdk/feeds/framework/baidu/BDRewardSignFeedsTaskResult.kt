/*
 * Wraps the result of a Baidu feed ad load for the Task framework. A result counts as successful
 * only when it holds a NativeResponse. createFailure gives a result with a code and message but no
 * response or listeners. createSuccess carries the response and the shared listener list. The task
 * sets ecpm after creation, and setAdInfo later copies it into whichever AdInfo is attached.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.tools.ContextHelper
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class BDRewardSignFeedsTaskResult(
        context: Context,
        pos: Int,
        private val nativeResponse: NativeResponse?,
        ad: AdInfo?,
        private val feedListeners:List<BaiduNativeManager.FeedAdListener>?,
        code: Int = 0,
        msg: String? = null) : TaskResult(pos, ad, code, msg) {

    /**
     * Null on failures and until the task assigns the floored price.
     */
    var ecpm:BigDecimal?=null

    override fun getData(): Any? {
        val info = RewardFeedsAdInfo(pos, nativeResponse, adInfo,feedListeners)
        // Each call builds a new RewardFeedsAdInfo. A XNativeView on the application context is
        // attached only when the response has a video URL.
        if (nativeResponse != null && !TextUtils.isEmpty(nativeResponse.videoUrl)) {
            info.view = XNativeView(ContextHelper.getApplicationContext())
            info.view?.setNativeItem(nativeResponse)
        }
        return info
    }

    override fun isSuccess(): Boolean {
        return nativeResponse != null
    }

    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        // The copy runs after super.setAdInfo, so the newly attached AdInfo gets the price. When
        // ecpm is null, its existing ecpm is left as it is.
        ecpm?.let { _ecpm->
            adInfo?.ecpm = _ecpm
        }
    }

    companion object {
        @JvmStatic
        fun createFailure(context: Context, pos: Int, ad: AdInfo?, code: Int, msg: String?): BDRewardSignFeedsTaskResult {
            return BDRewardSignFeedsTaskResult(context, pos, null
                    , ad, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(context: Context, pos: Int, nativeResponse: NativeResponse?,
                          ad: AdInfo?, bdFeedAdListeners: List<BaiduNativeManager.FeedAdListener>?): BDRewardSignFeedsTaskResult {
            return BDRewardSignFeedsTaskResult(context, pos, nativeResponse, ad,bdFeedAdListeners)
        }
    }

}
