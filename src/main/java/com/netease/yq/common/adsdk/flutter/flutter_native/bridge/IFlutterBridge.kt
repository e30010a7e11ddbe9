/*
 * Registration contract that FlutterBridge.getBridge returns; ContainerBridge implements it.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

interface IFlutterBridge {
    fun registerMethods(methodNames: List<NativeMethodName>, callback: IMethodCallback)
    fun clear()
}
