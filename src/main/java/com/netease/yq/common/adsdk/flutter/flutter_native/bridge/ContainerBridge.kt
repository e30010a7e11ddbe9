/*
 * Holds one channel's registry of native callbacks, keyed first by a name's group prefix and then
 * by its module_action part. registerMethods passes each name to registerMethod, which creates the
 * GroupMethod and the action list on first use and then appends a Method; clear empties
 * everything.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

import androidx.annotation.MainThread
import java.lang.ref.WeakReference

@MainThread
class ContainerBridge : IFlutterBridge {
  private val groupMethods =
    HashMap<String, GroupMethod>() // key:groupName

  override fun registerMethods(
    methodNames: List<NativeMethodName>,
    callback: IMethodCallback
  ) {
    methodNames.forEach {
      registerMethod(it, callback)
    }
  }

  fun registerMethod(
    methodName: NativeMethodName,
    callback: IMethodCallback
  ) {
    synchronized(groupMethods) {
      val methodGroup = methodName.getGroupName()
      if (groupMethods[methodGroup.name] == null) {
        groupMethods[methodGroup.name] = GroupMethod(methodGroup)
      }
      // There is no deduplication: registering b_post_like twice adds two Methods under group "b",
      // action "post_like".
      if (groupMethods[methodGroup.name]!!.getMethodMap()[methodName.getActionName()] == null) {
        groupMethods[methodGroup.name]!!.getMethodMap()[methodName.getActionName()] =
          arrayListOf()
      }
      val method = Method(methodGroup, methodName, WeakReference(callback))
      groupMethods[methodGroup.name]!!.getMethodMap()[methodName.getActionName()]!!
        .add(method)
    }
  }

  override fun clear() {
    groupMethods.clear()
  }

  companion object
}
