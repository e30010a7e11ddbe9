/*
 * Process-wide registry that ties each Flutter engine id to its MethodChannel and each channel to
 * its own ContainerBridge, plus helpers that invoke Dart methods on a channel. addMethodChannel
 * must run for an engine before getBridge or the register*GroupCallbacks functions find anything;
 * until then they do nothing. The three register functions differ only in the name prefix they
 * keep, and removeMethodChannel drops both map entries.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.track.AdCrashTools
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap

object FlutterBridge {

    private var debugMode = YQAdSdk.isDebugMode()

    private val channelsByEngineId =
        ConcurrentHashMap<String, MethodChannel>()
    private val bridgesByChannel =
        ConcurrentHashMap<MethodChannel, ContainerBridge>()

    @JvmStatic
    fun addMethodChannel(engineId: String, channel: MethodChannel) {
        channelsByEngineId[engineId] = channel
        // Adding the same channel again replaces its bridge with an empty one, so earlier
        // registrations are lost; a repeated engineId now points to the new channel.
        bridgesByChannel[channel] = ContainerBridge()
        AdLog.info("FlutterBridge", "addMethodChannel engineId:$engineId")
    }

    @JvmStatic
    fun invokeFlutterMethod(
        channel: MethodChannel,
        methodName: FlutterMethodName,
        paramsMap: Map<String, Any?>?,
        methodCallback: MethodChannel.Result?
    ) {
        AdLog.verbose(
            "FlutterBridge",
            "n->f callFlutterMethod methodName:$methodName params:$paramsMap")
        // The Dart side receives the constant's name, e.g. "c_engine_handshake"; the wrapper
        // forwards each outcome only when methodCallback is non-null.
        channel.invokeMethod(
            methodName.name,
            paramsMap,
            object : MethodChannel.Result {
                override fun success(o: Any?) { methodCallback?.success(o) }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { methodCallback?.error(errorCode, errorMessage, errorDetails) }
                override fun notImplemented() { methodCallback?.notImplemented() }
            })
    }

    @JvmStatic
    fun invokeFlutterMethodByEngineId(
        engineId: String,
        methodName: FlutterMethodName,
        paramsMap: Map<String, Any?>?,
        methodCallback: MethodChannel.Result?) {
        val methodChannel = channelsByEngineId[engineId]
        // An unknown engine id sends nothing and never calls methodCallback.
        methodChannel?.let {
            invokeFlutterMethod(it, methodName, paramsMap, methodCallback)
        }
    }

    @JvmStatic
    fun registerBGroupCallbacks(methodChannel: MethodChannel, methodCallback: IMethodCallback) {
        getBridge(methodChannel)?.run {
            val methodNames = NativeMethodName.values()
                .filter {
                    // In debug mode every constant is checked, not only the "b_" ones: any name
                    // with fewer than three underscore-separated parts throws here, before
                    // filtering.
                    if (YQAdSdk.isDebugMode()) {
                        if (it.name.split("_").size < 3) {
                            throw IllegalStateException("${it} must be named as [group]_[module]_[action]")
                        }
                    }
                    it.name.startsWith("b_")
                }
            registerMethods(methodNames, methodCallback)
        }
    }

    @JvmStatic
    fun registerCGroupCallbacks(methodChannel: MethodChannel, methodCallback: IMethodCallback) {
        getBridge(methodChannel)?.run {
            val methodNames = NativeMethodName.values()
                .filter {
                    if (YQAdSdk.isDebugMode()) {
                        if (it.name.split("_").size < 3) {
                            throw IllegalStateException("${it} must be named as [group]_[module]_[action]")
                        }
                    }
                    it.name.startsWith("c_")
                }
            registerMethods(methodNames, methodCallback)
        }
    }

    fun registerTGroupCallbacks(methodChannel: MethodChannel, methodCallback: IMethodCallback) {
        getBridge(methodChannel)?.run {
            val methodNames = NativeMethodName.values()
                .filter {
                    if (YQAdSdk.isDebugMode()) {
                        if (it.name.split("_").size < 3) {
                            throw IllegalStateException("${it} must be named as [group]_[module]_[action]")
                        }
                    }
                    it.name.startsWith("t_")
                }
            registerMethods(methodNames, methodCallback)
        }
    }

    @JvmStatic
    fun removeMethodChannel(engineId: String) {
        val removeChannel = channelsByEngineId.remove(engineId)
        if (removeChannel != null) {
            AdLog.info("FlutterBridge", "removeMethodChannel success engineId:$engineId")
            bridgesByChannel.remove(removeChannel)
        } else {
            // A missing id means the channel was never added or was already removed; the new
            // Throwable carries this call site's stack trace.
            AdLog.warn("FlutterBridge", "removeMethodChannel fail for channel not exists, your message from flutter may not be handled correctly")
            AdCrashTools.logError("FlutterBridge", Throwable())
        }
    }

    @JvmStatic
    fun getBridge(methodChannel: MethodChannel): IFlutterBridge? {
        // Returns null once removeMethodChannel has run for the channel's engine.
        return bridgesByChannel[methodChannel]
    }
}
