/*
 * Sets up the GDT ad SDK from a configuration stored in preferences and reports whether it is
 * ready. init deserializes the config, sets up GdtWaterfallAdManager, applies privacy settings,
 * and calls initWithoutStart and then start, whose callback arrives later. Readiness needs both
 * the initialized flag, set at the end of init, and sdkStarted, set only when start succeeds. Boot
 * events are recorded at the beginning, on success and on failure, and a start triggered by a
 * request preloads splash ads. Other members read the STARTUP slot ID, the buyer ID and SDK info,
 * and refreshSdkModel replaces the config only when the appId matches.
 */
package com.netease.yq.common.adsdk.dsp.gdt

import android.app.Application
import android.os.SystemClock
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher
import com.netease.yq.common.adsdk.listener.BoolResultListener
import com.netease.yq.common.adsdk.log.AdBootEventManager
import com.netease.yq.common.adsdk.model.AdBootEvent
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import org.json.JSONObject

object GdtAdManager {
    private var sdkModel: CsjSdkModel? = null
    /**
     * Set only once init gets past the config check, so an invalid config lets a later init call
     * try again.
     */
    private var initialized = false
    private var sdkStarted =
        false // 跟initialized区别是，initialized是init被调用后就true， sdkStarted是异步等待第三方sdk初始化完成是true
    private var startupCategoryCount: Int? = 0

    @JvmStatic
    val buyerId2: String
        get() {
            try {
                val buyerIdMap = HashMap<String, Any>()
                // Any exception from the SDK is logged, and the getter then falls back to an empty
                // string.
                return GDTAdSdk.getGDTAdManger().getBuyerId(buyerIdMap)
            } catch (e: Exception) {
                AdLog.d("GdtAdManager", "getBuyerId: $e")
            }
            return ""
        }

    @JvmStatic
    fun createVideoOption(): VideoOption {
        return VideoOption.Builder()
            .setAutoPlayPolicy(1)
            .setAutoPlayMuted(true)
            .setDetailPageMuted(false)
            .setNeedCoverImage(true)
            .setNeedProgressBar(true)
            .setEnableDetailPage(true)
            .setEnableUserControl(false)
            .build()
    }

    @JvmStatic
    val gdtSplashSdkInfo: String
        get() {
            var sdkInfo = ""
            var posId: String? = null
            try {
                posId = getSplashSlotId()
            } catch (e: java.lang.Exception) {
                AdLog.d("GdtAdManager", "getSplashSdkInfo: $e")
            }
            // Stays empty when no STARTUP slot is found or when the SDK returns null for it.
            if (posId != null) {
                getSdkInfo(posId)?.let {
                    sdkInfo = it
                }
            }
            return sdkInfo
        }

    @JvmStatic
    fun getSplashSlotId(): String? {
        if (sdkModel?.isValid() == true) {
            // Returns the first STARTUP slotId even if it is null; isValid gates the loop, so null
            // is returned when the model is missing or not valid.
            for (category in sdkModel!!.categories!!) {
                if (category.category == "STARTUP") {
                    return category.slotId
                }
            }
        }
        return null
    }

    @JvmStatic
    fun init(
        context: Application,
        buyerReportJson: JSONObject? = null,
        isInitedByRequest: Boolean = false,
        listener: BoolResultListener? = null
    ) {
        // A repeat call does not initialize again; it reports isSdkReady at once, which is false
        // while start is still pending or after start failed.
        if (initialized) {
            listener?.onResult(isSdkReady())
            return
        }

        SplashLog.d(AdType.GDT, "GdtAdManager", "init --begin")

        sdkModel = JsonHelper.deSerialization(
            AdPreferenceHelper.getGdtSdkConf(),
            CsjSdkModel::class.java
        )

        GdtWaterfallAdManager.init()

        val model = sdkModel
        // Returns here without setting initialized or calling the listener, after
        // GdtWaterfallAdManager.init has already run.
        if (model == null || !model.isValid()) {
            return
        }
        AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_103("ylh"))

        startupCategoryCount = sdkModel?.categories?.count {
            it.category == "STARTUP"
        }

        SplashLog.d(
            AdType.GDT,
            "GdtAdManager",
            "GDTSdk init appId:${sdkModel!!.appId} appName:${sdkModel!!.appName}"
        )
        // Start time for the cost logged in both start callbacks.
        val begin = SystemClock.uptimeMillis()
        GlobalSetting.setEnableCollectAppInstallStatus(false)
        var privacyStatusMap = HashMap<String, Boolean>()
        privacyStatusMap["android_id"] = false
        GlobalSetting.setAgreeReadPrivacyInfo(privacyStatusMap)
        // The privacy and install-status settings above are applied before this call and before
        // start; the channel and personalization settings are applied after start is called.
        GDTAdSdk.initWithoutStart(context, sdkModel!!.appId)

        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
                sdkStarted = true
                val cost = SystemClock.uptimeMillis() - begin
                SplashLog.d(AdType.GDT, "GdtAdManager", "GDTSdk init success cost:${cost}ms")

                AdBootEventManager.getInstance().addEvent(AdBootEvent.yq_104("ylh"))

                // Only an init triggered by a request preloads splash ads, using the
                // buyerReportJson passed to init.
                if (isInitedByRequest) {
                    SplashLog.d(
                        AdType.GDT,
                        "GdtAdManager",
                        "完成初始化 from request:${SystemClock.uptimeMillis() - SplashAdFetcher.getInstance().getRequestStartTime()}ms"
                    )
                    GdtWaterfallAdManager.preloadSplashAds(context, buyerReportJson)
                }
                listener?.onResult(true)
            }

            override fun onStartFailed(e: Exception) {
                SplashLog.error(
                    AdType.GDT,
                    "GdtAdManager",
                    "GDTSdk init fail cost:${SystemClock.uptimeMillis() - begin}ms exception:$e"
                )

                listener?.onResult(false)

                AdBootEventManager.getInstance().addEvent(
                    AdBootEvent.yq_105(
                        "ylh",
                        1002,
                        "优量汇sdk配置信息"
                    )
                )
            }
        })

        // 设置渠道号
        GlobalSetting.setChannel(getChannelCode(context))


        // 个性化推荐 如果勾选了 设置为0
        if (AdPreferenceHelper.isPersonaliseRecommendChecked()) {
            SplashLog.d(AdType.GDT, "GdtAdManager", "开启个性化推荐广告")
            GlobalSetting.setPersonalizedState(0)
        } else {
            SplashLog.d(AdType.GDT, "GdtAdManager", "屏蔽个性化推荐广告")
            GlobalSetting.setPersonalizedState(1)
        }

        initialized = true
    }

    private fun getChannelCode(context: Application): Int {
        // Seven known channel names map to fixed codes; any other name, or a null config, gives
        // 999.
        return when (YQAdSdk.sConfig?.channel) {
            "huawei" -> {
                8
            }
            "xiaomi" -> {
                10
            }
            "yingyongbao" -> {
                9
            }
            "OPPO" -> {
                6
            }
            "vivo" -> {
                7
            }
            "baidu" -> {
                12
            }
            "meizu" -> {
                13
            }
            else -> {
                999
            }
        }
    }

    @JvmStatic
    fun refreshSdkModel() {
        val model = JsonHelper.deSerialization(
            AdPreferenceHelper.getGdtSdkConf(),
            CsjSdkModel::class.java
        )

        // 只有appId与当前配置一致时才更新配置
        if (!model?.appId.isNullOrEmpty() && model!!.appId == sdkModel?.appId) {
            // For example, with current appId "A", a stored config with appId "A" replaces the
            // model. A config with "B", an empty appId or no config leaves it unchanged. With no
            // current model, nothing is ever replaced.
            sdkModel = model
        }
    }

    private fun getSdkInfo(slotPosId: String): String? {
        return GDTAdSdk.getGDTAdManger().getSDKInfo(slotPosId)
    }

    @JvmStatic
    fun isSdkReady(): Boolean {
        // True only after init has finished its synchronous part and the start callback has
        // reported success.
        return initialized && sdkStarted
    }
}
