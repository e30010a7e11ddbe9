/*
 * Serializable record of one ad's exposure data: its id, how often it was shown against a maximum,
 * expiry, display text and media links, plus the AdInfo it came from. Every field is mutable and
 * starts null or zero.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep

import com.netease.yq.common.adsdk.ad.AdInfo

import java.io.Serializable

@Keep
class YTGAdExpose : Serializable {
    /**
     * Values match the TYPE_AD_* constants below; the default 0 equals TYPE_AD_IMG.
     */
    var adType = 0 //1广告gif,2广告视频,其他代表广告图

    var adId //广告id
            : String? = null
    var adShowNum //一段时间内，广告展示总次数
            = 0
    var adMaxShowNum //广告最大展示次数
            = 0
    var adExpiredTime //广告过期时间
            : String? = null
    var adTitle //广告title
            : String? = null
    var adContent //广告内容
            : String? = null
    var adCategory //广告类型，用于区分各种类型的广告
            : String? = null
    var avatarUrl //头像
            : String? = null
    var imgUrl //图片
            : String? = null
    var videoUrl //视频
            : String? = null
    var deeplink //deeplink
            : String? = null
    var actionUrl //action-url
            : String? = null
    var adInfo: AdInfo? = null

    companion object {
        /**
         * The class's simple name, "YTGAdExpose".
         */
        val NAME: String = YTGAdExpose::class.java.simpleName
        val AD_ID = "ytg_ad_id"

        //广告类型
        val TYPE_AD_IMG = 0
        val TYPE_AD_GIF = 1
        val TYPE_AD_VIDEO = 2
    }
}
