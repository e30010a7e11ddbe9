/*
 * Extensions that split a method-name enum's name on "_" into its group and its action; JvmName
 * fixes the Java class name.
 */
@file:JvmName("IMethodNameKt")

package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

fun <T : Enum<T>> IMethodName<T>.getActionName(): String {
  try {
    val splits = (this as Enum<*>).name.split("_")
    // For "c_view_pushPage" this yields "view_pushPage"; with fewer than three parts the index
    // fails and is rethrown as IllegalArgumentException.
    return "${splits[1]}_${splits[2]}"
  } catch (e: Exception) {
    throw IllegalArgumentException("${(this as Enum<*>).name} must be named as [group]_[module]_[action]", e)
  }
}

fun <T : Enum<T>> IMethodName<T>.getGroupName(): T {
  val groupName = try {
    (this as Enum<*>).name.split("_")[0]
  } catch (e: Exception) {
    throw IllegalArgumentException("${(this as Enum<*>).name} must must be named as [group]_[module]_[action]", e)
  }
  try {
    return parseGroup(groupName)
  } catch (e: Exception) {
    throw IllegalArgumentException("MethodGroup must define $groupName", e)
  }
}
