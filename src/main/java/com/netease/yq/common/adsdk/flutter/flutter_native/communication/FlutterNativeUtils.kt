/*
 * Builds 32-character ids from lowercase letters, uppercase letters and digits, using Kotlin's
 * default random source.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

object FlutterNativeUtils {
    //生成32位随机字符串
     @JvmStatic fun generateRandomId(): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return (0 until 32)
            .map { chars.random() }
            .joinToString("")
    }
}
