package com.netease.yq.common.adsdk.dsp.octopus

import android.app.Application
import com.netease.yq.common.adsdk.log.AdBootEventManager
import com.netease.yq.common.adsdk.model.AdBootEvent
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import com.octopus.ad.Octopus
import org.json.JSONObject

/**
 * Brings up the 章鱼 ad SDK with the app id of the ad server's configuration (saved by
 * ServerAdFetcher), once.
 */
object ZYAdManager {
    private var initialized = false

    private var sdkModel: CsjSdkModel? = null

    @JvmStatic
    fun init(context: Application, extra: JSONObject?, needRequest: Boolean) {
        if (initialized) return
        SplashLog.d(AdType.ZY, "ZYAdManager", "init --begin")
        sdkModel = JsonHelper.fromJson(AdPreferenceHelper.getOctopusSdkConf(), CsjSdkModel::class.java) as CsjSdkModel?
        val model = sdkModel
        if (model == null || !model.isValid()) return
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_103("octopus"))
        Octopus.init(context, model.appId)
        initialized = true
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_104("octopus"))
    }

    /** Takes the configuration the ad server sent last, when it is for the same app. */
    @JvmStatic
    fun updateAppInfo() {
        val newModel = JsonHelper.fromJson(AdPreferenceHelper.getOctopusSdkConf(), CsjSdkModel::class.java) as CsjSdkModel?
        if (!newModel?.appId.isNullOrEmpty() && (sdkModel == null || newModel?.appId == sdkModel?.appId)) {
            sdkModel = newModel
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }
}
