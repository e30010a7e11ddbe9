package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

import java.lang.ref.WeakReference

/**
 * One registration: the group and name kept by MethodSignature, plus a weak reference to the
 * callback.
 */
class Method(
  methodGroup: IMethodGroup<*>,
  methodName: NativeMethodName,
  private val callbackRef: WeakReference<IMethodCallback>
) : MethodSignature(methodGroup, methodName), IMethodCallback {
}
