package com.netease.yq.common.adsdk.flutter.flutter_native.interfaces

/**
 * Has no members, so implementing it adds no obligations.
 */
interface IFlutterLifecycleListener {

}
