/*
 * Wraps the outcome of one Baidu native ad load for a slot position as a TaskResult, and turns a
 * loaded NativeResponse into a SplashAdInfo for display. A result counts as a success only when it
 * holds a response, so results from createFailure, which passes none, carry just a code and
 * message. An eCPM passed to setEcpm is kept here and written into the ad info only when setAdInfo
 * runs after it.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.tools.ContextHelper
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class BDSplashDrawFeedsTaskResult(
    context: Context,
    pos: Int,
    private val nativeResponse: NativeResponse?,
    ad: AdInfo?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {

    private var ecpm: BigDecimal? = null

    /**
     * Calls the parent first so adInfo is current, then copies any stored eCPM onto it; nothing is
     * copied if setEcpm has not run yet.
     */
    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        ecpm?.let { adInfo?.setEcpm(it) }
    }

    /**
     * Builds a new SplashAdInfo on each call; a video view bound to the response is attached only
     * when the response has a non-empty video URL, and it is created with the application context.
     */
    override fun getData(): Any {
            val info = SplashAdInfo(position, nativeResponse, adInfo)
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
            ad: AdInfo?
        ): BDSplashDrawFeedsTaskResult {
            return BDSplashDrawFeedsTaskResult(
                context,
                pos,
                nativeResponse,
                ad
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
        ): BDSplashDrawFeedsTaskResult {
            return BDSplashDrawFeedsTaskResult(
                context,
                pos,
                null,
                ad,
                code,
                msg
            )
        }
    }
}
