/*
 * Empty marker for group enums such as MethodGroup, bound to its own enum type.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

interface IMethodGroup<T : Enum<T>> {
}
