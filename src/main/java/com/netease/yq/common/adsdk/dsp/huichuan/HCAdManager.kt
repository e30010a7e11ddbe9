/*
 * Starts the NoahSdk once, using an app key read from the huichuan config in preferences. A later
 * config can replace the stored model only under the same appId.
 */
package com.netease.yq.common.adsdk.dsp.huichuan

import android.app.Application
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.log.AdBootEventManager
import com.netease.yq.common.adsdk.model.AdBootEvent
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import com.noah.api.GlobalConfig
import com.noah.api.InitCallback
import com.noah.api.NoahSdk
import com.noah.api.NoahSdkConfig
import org.json.JSONObject

object HCAdManager {
    /**
     * Set after initAsync is called, not in its callback, so isInitialized reports true even while
     * initialization is pending or has failed.
     */
    private var initialized = false

    private var sdkModel: CsjSdkModel? = null

    private var startupCategoryCount:Int? = 0

    @JvmStatic
    fun init(context: Application, extra: JSONObject?, needRequest: Boolean) {
        // A missing or invalid config returns before initialized is set, so a later init call
        // tries again.
        if (initialized) return
        SplashLog.d(AdType.HC, "HCAdManager", "init --begin")
        sdkModel =
            JsonHelper.fromJson(
                AdPreferenceHelper.getHuichuanSdkConf(),
                CsjSdkModel::class.java
            ) as CsjSdkModel?

        if (sdkModel == null || !sdkModel!!.isValid()) return

        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_103("huichuan"))
        startupCategoryCount = sdkModel?.categories?.filter {
            "STARTUP".equals(it.category)
        }?.count()
        SplashLog.d(AdType.HC, "HCAdManager", "init appId:" + sdkModel!!.appId)
        NoahSdk.initAsync(
            context,
            NoahSdkConfig.Builder().setAppKey(sdkModel!!.appId).setOuterSettings(object :
                NoahSdkConfig.NoahOuterSettings {
                override fun getOAID(): String {
                    // Supplies the OAID from the SDK's global config whenever the Noah SDK asks
                    // for it.
                    return YQAdSdk.sConfig.oaid;
                }

                override fun getOAID2(): String {
                    return "";
                }
            }).build(),
            GlobalConfig.Builder().build(),
            object : InitCallback {
                override fun fail(errorCode: Int, message: String) {
                    AdLog.log("HCAdManager", "汇川sdk失败：" + errorCode + "  " + message)
                }

                override fun success() {
                    AdLog.log("HCAdManager", "汇川sdk初始化成功")
                }
            }
        )
        initialized = true
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_104("huichuan"))
    }

    // The new config is only taken over when it keeps the same appId
    @JvmStatic
    fun refreshConfig(){
        val jsonString=AdPreferenceHelper.getHuichuanSdkConf()

        val newSdkModel=JsonHelper.fromJson(
            jsonString,
            CsjSdkModel::class.java
        ) as CsjSdkModel?

        if(!newSdkModel?.appId.isNullOrEmpty() && newSdkModel?.appId==sdkModel?.appId){
            sdkModel=newSdkModel
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }
}
