/*
 * Contract a native container offers Flutter pages: it attaches an engine under a unique id, opens
 * routes for that id, pushes data and exposes its activity, and it also extends IMethodCallback.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.interfaces

import android.app.Activity

import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.IMethodCallback

import io.flutter.embedding.engine.FlutterEngine

interface IFlutterContainer {

    interface IContainer: IMethodCallback{

        fun attachEngine(uniqueId:String, flutterEngine: FlutterEngine)

        fun <T> sendData(data:T)

        fun openRoute(uniqueId: String, route: RouteConfig)

        fun getActivity(): Activity
    }
}
