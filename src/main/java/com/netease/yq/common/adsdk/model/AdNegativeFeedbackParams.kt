/*
 * Ad details for a negative feedback report; code and uid are set after construction and, being
 * outside the constructor, are excluded from equals, hashCode and toString.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep

@Keep
data class AdNegativeFeedbackParams(
    val category: String?, // 用于区分广告类型/请求场景
    val location: String?, // 用于区分广告展示位置
    val adId: String?, // 广告唯一key标识
    val adSource: String?, // 广告来源
    val title: String?,// 广告标题
    val description: String?,// 广告描述
    val imageUrl: String?,// 广告内的图片链接
    val videoUrl: String?,// 广告内的视频链接
    val deeplink: String?,// 广告落地页的scheme链接
    val targetUrl: String?,// 广告落地页的url页面链接
) {
    var code: String? = null
    var uid: String? = null
}
