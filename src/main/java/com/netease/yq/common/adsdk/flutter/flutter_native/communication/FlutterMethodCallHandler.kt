package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.FlutterBridge
import com.netease.yq.common.adsdk.tools.log.AdLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Receives the method calls that the Flutter side of an engine makes on its channel. The method
 * callbacks that the bridge registers declare no members to dispatch to, so each call is logged
 * and answered "not implemented".
 */
class FlutterMethodCallHandler(private val channel: MethodChannel) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AdLog.info("FlutterMethodCallHandler", "f->n ${call.method} bridge:${FlutterBridge.getBridge(channel) != null}")
        result.notImplemented()
    }
}
