/*
 * Wraps the outcome of a Baidu native feed load for a slot position as a TaskResult, and turns a
 * loaded NativeResponse into a SplashAdInfo that also carries the task's extra FeedAdListener
 * list. A result counts as a success only when it holds a response; createFailure passes neither a
 * response nor listeners, so failures carry only a code and message. An eCPM passed to setEcpm is
 * kept here and copied into the ad info when setAdInfo runs after it.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.tools.ContextHelper
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class BDSplashFeedsTaskResult(
    context: Context,
    pos: Int,
    private val nativeResponse: NativeResponse?,
    ad: AdInfo?,
    private val listeners: List<BaiduNativeManager.FeedAdListener>?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    private var ecpm: BigDecimal? = null

    /**
     * The parent runs first so adInfo is current; any stored eCPM is then written onto it, and
     * nothing happens if setEcpm has not been called.
     */
    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        ecpm?.let { adInfo?.setEcpm(it) }
    }

    /**
     * Each call makes a new SplashAdInfo, plus a new video view bound to the response when its
     * video URL is non-empty; listeners is null for failure results.
     */
    override fun getData(): Any {
            val info = SplashAdInfo(position, nativeResponse, adInfo, listeners)
            if (nativeResponse != null && !TextUtils.isEmpty(
                    nativeResponse.videoUrl
                )
            ) {
                info.xNativeView = XNativeView(ContextHelper.getApplicationContext())
                info.xNativeView?.setNativeItem(nativeResponse)
            }
            return info
        }

    override fun isSuccess(): Boolean = nativeResponse != null


    fun setEcpm(ecpm: BigDecimal?) {
        this.ecpm = ecpm
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun createSuccess(
            context: Context,
            pos: Int,
            nativeResponse: NativeResponse?,
            ad: AdInfo?,
            listeners: List<BaiduNativeManager.FeedAdListener>?
        ): BDSplashFeedsTaskResult {
            return BDSplashFeedsTaskResult(
                context,
                pos,
                nativeResponse,
                ad,
                listeners
            )
        }

        @JvmStatic
        @JvmOverloads
        fun createFailure(
            context: Context,
            pos: Int,
            ad: AdInfo?,
            code: Int,
            msg: String?
        ): BDSplashFeedsTaskResult {
            return BDSplashFeedsTaskResult(
                context,
                pos,
                null,
                ad,
                null,
                code,
                msg
            )
        }
    }
}
