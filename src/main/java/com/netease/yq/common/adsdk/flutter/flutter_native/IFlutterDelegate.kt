/*
 * Marker interface implemented by FlutterDelegateManager; it declares no members.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native

interface IFlutterDelegate {

}
