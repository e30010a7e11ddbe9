/*
 * Holds the CSJ SDK setup: app identity, the slot categories and the ahead flag; isValid accepts
 * the model only when appId is non-null and non-empty.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep

@Keep
class CsjSdkModel {
    //穿山甲appId
    var appId: String? = null

    //应用名称
    var appName: String? = null

    var categories: MutableList<CsjCategory>? = null

    //是否优质流量
    var ahead = false

    fun isValid(): Boolean {
        return !appId.isNullOrEmpty()
    }

    override fun toString(): String {
        return "CsjSdkModel(appId=$appId, appName=$appName, categories=$categories, ahead=$ahead)"
    }
}
