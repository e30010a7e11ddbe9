/*
 * Holds one group's registrations by action name; getMethodMap hands out the live map, which
 * ContainerBridge fills.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

class GroupMethod(private val methodGroup: IMethodGroup<*>) {
  private val methodMap = HashMap<String, MutableList<Method>>()  // key:actionName

  fun getMethodMap(): MutableMap<String, MutableList<Method>> {
    return methodMap
  }
}
