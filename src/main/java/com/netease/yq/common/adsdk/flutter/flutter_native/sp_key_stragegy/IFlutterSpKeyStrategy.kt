/*
 * Empty marker interface that RouteConfig accepts as an optional key strategy.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.sp_key_stragegy

interface IFlutterSpKeyStrategy {
}
