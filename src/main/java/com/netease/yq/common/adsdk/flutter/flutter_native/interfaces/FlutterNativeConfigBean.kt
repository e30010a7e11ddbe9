/*
 * Data holder for two page numbers and a fallback schema string; @Keep stops shrinkers removing or
 * renaming it.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.interfaces

import androidx.annotation.Keep

@Keep
data class FlutterNativeConfigBean (
    // 关于lofter详情页
    val aboutLofterPage:Int = 1,
    // 所有帖子tab内下钻合集/话题tab的页码
    val collectionsUnderTagPage:Int = 1,
    // 对flutter-yq侧的兜底schema
    val fallbackUrl:String = "",

)
