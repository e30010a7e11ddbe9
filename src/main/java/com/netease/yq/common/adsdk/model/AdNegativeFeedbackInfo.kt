/*
 * One negative feedback option: a code and its description text.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep

@Keep
data class AdNegativeFeedbackInfo(
    val code: String?,
    val desc: String?
)
