/*
 * One-time Flutter setup for the SDK: init gives FlutterEngineManager a new CommonMethodCallback,
 * then runs AnrOptUtil's early-application step and the image setup, in that order.
 */
package com.netease.yq.common.adsdk.flutter.flutter_modules

import com.netease.yq.common.adsdk.flutter.flutter_modules.bridge.LofterFlutterBridge
import com.netease.yq.common.adsdk.flutter.flutter_native.anr_opt.AnrOptUtil
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterEngineManager
import com.netease.yq.common.adsdk.tools.log.AdLog

object FlutterBizManager {

    @JvmStatic
    fun init() {
        // Nothing here sets this callback's activity, container or method callback.
        FlutterEngineManager.setCallback(LofterFlutterBridge.CommonMethodCallback())
        AnrOptUtil.initWhenMiddleApplicationEarly()
        initPowerImage()
    }

    private fun initPowerImage() {
        AdLog.info("FlutterBizManagerAd", "initPowerImage")
    }
}
