/*
 * Connects one Flutter container's MethodChannel to the native side. register maps the engine id
 * to a channel in FlutterBridge and attaches three callback groups (c, b, t) to the constructor's
 * channel, while unregister drops the map entry. Page results reach FlutterPageResultManager
 * through onActivityResult and onActivityFinish. The common callback holds the activity, the
 * container and the external method callback set by setMethodCallback. The static
 * callFlutterMethod reaches Flutter by engine id alone.
 */
package com.netease.yq.common.adsdk.flutter.flutter_modules.bridge

import android.app.Activity
import android.content.Intent
import com.netease.yq.common.adsdk.flutter.flutter_modules.route.FlutterPageResultManager
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.FlutterBridge
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.FlutterMethodName
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.IMethodCallback
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeDismissModel
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.IFlutterContainer
import com.netease.yq.common.adsdk.tools.log.AdLog
import io.flutter.plugin.common.MethodChannel

internal class LofterFlutterBridge(
    private val activity: Activity,
    private val flutterContainer: IFlutterContainer.IContainer,
    private val methodChannel: MethodChannel
) {

    private var methodCallback: IMethodCallback? = null

    /**
     * These are created once per bridge, so every register call reattaches the same three
     * instances.
     */
    private val commonMethodCallback = CommonMethodCallback()
    private val businessMethodCallback = BusinessMethodCallback()
    private val techMethodCallback = TechMethodCallback()

    private val pageResultManager = FlutterPageResultManager()

    init {
        commonMethodCallback.activity = activity
        commonMethodCallback.flutterContainer = flutterContainer
    }


     fun onActivityFinish(activity: Activity, model: FlutterNativeDismissModel?, data: Intent?) {
        AdLog.log("排查广告 LofterFlutterBridge onActivityFinish")
        pageResultManager.onFlutterPageDismiss(activity, model, data)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        AdLog.log("排查广告 LofterFlutterBridge onActivityResult")
        pageResultManager.onActivityResult(activity, requestCode, resultCode, data)
    }

     /**
      * The id map gets the channel passed in, but clearing and the group registrations use the
      * constructor's methodChannel. Removing first makes a repeat call for the same id replace its
      * entry.
      */
     fun register(engineId : String, channel: MethodChannel) {

        AdLog.log("排查广告 LofterFlutterBridge register1：" + engineId + " " + channel)

        FlutterBridge.removeMethodChannel(engineId)
        FlutterBridge.addMethodChannel(engineId, channel)

        // Any bridge FlutterBridge already holds for this channel is cleared before the groups are
        // registered again.
        FlutterBridge.getBridge(methodChannel)?.clear()

        // c组消息注册 register callbacks
        FlutterBridge.registerCGroupCallbacks(methodChannel, commonMethodCallback)
        // b组消息注册 register callbacks
        FlutterBridge.registerBGroupCallbacks(methodChannel, businessMethodCallback)
        // t组消息注册 register callbacks
        FlutterBridge.registerTGroupCallbacks(methodChannel, techMethodCallback)

        AdLog.log("排查广告 LofterFlutterBridge register2：" + engineId + " " + channel)
    }

     /**
      * Stores the external callback and copies it into the common group so its handlers can reach
      * it; passing null clears both.
      */
     fun setMethodCallback(value: IMethodCallback?) {
        methodCallback = value
        commonMethodCallback.methodCallback = value
    }

     /**
      * Removes just the engine-id entry; nothing here clears the registered groups.
      */
     fun unregister(engineId: String) {
        AdLog.log("排查广告 LofterFlutterBridge unregister：" + engineId)
        FlutterBridge.removeMethodChannel(engineId)
    }

    /**
     * Nested rather than inner, so it can be built without a bridge, as FlutterBizManager.init
     * does; a bridge fills its activity and container in its init block.
     */
    class CommonMethodCallback: IMethodCallback {

        var activity: Activity? = null

        var flutterContainer: IFlutterContainer.IContainer? = null

        var methodCallback: IMethodCallback? = null
    }

    inner class BusinessMethodCallback: IMethodCallback {
    }

    inner class TechMethodCallback: IMethodCallback {
    }

    companion object {

        @JvmStatic
         fun callFlutterMethod(engineId : String, methodName: FlutterMethodName, paramsMap: Map<String, Any?>?, callback: MethodChannel.Result?) {
             AdLog.log("排查广告 LofterFlutterBridge3 callFlutterMethod：" + engineId + " " + methodName?.name + " " + paramsMap)
            FlutterBridge.invokeFlutterMethodByEngineId(engineId, methodName, paramsMap, callback)
        }
    }
}
