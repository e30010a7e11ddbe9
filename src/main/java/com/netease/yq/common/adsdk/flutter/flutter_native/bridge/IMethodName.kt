/*
 * Lets a method-name enum turn its group prefix into a group constant.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

interface IMethodName<T : Enum<T>> {
  fun parseGroup(groupName: String): T
}
