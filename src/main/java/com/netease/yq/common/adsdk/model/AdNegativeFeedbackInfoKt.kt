/*
 * Reads the feedback.options JSON string of an ad and deserializes it with JsonHelper into a list
 * of feedback options, returning an empty list rather than failing when parsing breaks.
 */
@file:JvmName("AdNegativeFeedbackInfoKt")

package com.netease.yq.common.adsdk.model

import com.google.gson.reflect.TypeToken
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import org.json.JSONObject

/**
 * 从feedback字段的options中解析负反馈选项
 */
internal fun JSONObject.parseAdNegativeFeedback(): List<AdNegativeFeedbackInfo>? {
    val feedbackOptions = mutableListOf<AdNegativeFeedbackInfo>()
    try {
        // A missing feedback object or options key yields an empty string.
        val feedbackOptionStr = optJSONObject("feedback")?.optString("options")?:""
        val tmpOptions = JsonHelper.fromJson<List<AdNegativeFeedbackInfo>>(feedbackOptionStr, object : TypeToken<List<AdNegativeFeedbackInfo>>() {}.type)
        tmpOptions?.let {
            feedbackOptions.addAll(it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        AdLog.d("AdNegativeFeedbackInfo", "广告负反馈信息解析异常：${e.message}")
    }
    return feedbackOptions
}
