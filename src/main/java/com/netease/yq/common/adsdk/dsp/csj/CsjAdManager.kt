package com.netease.yq.common.adsdk.dsp.csj

import android.app.Application
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.netease.yq.common.adsdk.listener.BoolResultListener
import com.netease.yq.common.adsdk.log.AdBootEventManager
import com.netease.yq.common.adsdk.model.AdBootEvent
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import org.json.JSONObject

/**
 * Brings up the CSJ (Pangle) ad SDK with the app id of the ad server's configuration (saved by
 * ServerAdFetcher), once.
 */
object CsjAdManager {
    private var initialized = false

    private var sdkModel: CsjSdkModel? = null

    @JvmStatic
    fun init(
        context: Application,
        extra: JSONObject? = null,
        isInitedByRequest: Boolean = false,
        listener: BoolResultListener? = null
    ) {
        if (initialized) {
            listener?.onResult(isSdkReady())
            return
        }
        SplashLog.d(AdType.CSJ, "CsjAdManager", "init --begin")
        sdkModel = JsonHelper.fromJson(AdPreferenceHelper.getCsjSdkConf(), CsjSdkModel::class.java) as CsjSdkModel?
        val model = sdkModel
        if (model == null || !model.isValid()) {
            listener?.onResult(false)
            return
        }
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_103("csj"))
        initialized = true
        val ready = TTAdSdk.init(context, model.appId)
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_104("csj"))
        listener?.onResult(ready)
    }

    /** Takes the configuration the ad server sent last, when it is for the same app. */
    @JvmStatic
    fun updateAppInfo() {
        val newModel = JsonHelper.fromJson(AdPreferenceHelper.getCsjSdkConf(), CsjSdkModel::class.java) as CsjSdkModel?
        if (!newModel?.appId.isNullOrEmpty() && (sdkModel == null || newModel?.appId == sdkModel?.appId)) {
            sdkModel = newModel
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /** Whether the SDK has started and can load ads. */
    @JvmStatic
    fun isSdkReady(): Boolean = initialized && TTAdSdk.isInitSuccess()
}
