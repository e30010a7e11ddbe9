/*
 * Base class holding a group and a native method name, both private and without accessors.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

open class MethodSignature(
  private val methodGroup: IMethodGroup<*>,
  private val methodName: NativeMethodName,
)
