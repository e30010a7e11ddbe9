/*
 * Helpers for the ad SDK feed framework that move prices, report data and bidding results between
 * the shared AdInfo and each network's ad objects. applyEcpm turns a network eCPM in cents into
 * the ad's bidPrice in yuan. applyBidEcpm and getAdPrice turn prices back into cents, so a bid
 * applied through applyEcpm shows up in later notices. The JSON builders make report bodies from
 * AdInfo fields, or from an exposure extension body with a "material" object read from the network
 * ad. The win/loss notices on TaskResult find the network handle by casting getData(), or the
 * result itself, to a known holder type, then forward the own price and the rival's price.
 */
package com.netease.yq.common.adsdk.feeds.framework.ext

import android.util.Log

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTClientBidding
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.model.AdExposureFailedReason
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.s2s.ISBidding
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.feeds.framework.ms.MSAbstractTaskResult
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYAbstractTaskResult
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.octopus.ad.NativeAdResponse

import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject

/**
 * Delegates to AggregationAdUtil.calcTotalPrice, which receives the nullable receiver, so a null
 * ad is passed through as is; the result is in yuan and getAdPrice converts it to cents.
 */
internal fun AdInfo?.getAggregatedPrice(): BigDecimal? {
    return AggregationAdUtil.calcTotalPrice(this)
}

private fun logAdExtension(txt: String) {
    // Every debug line from this file goes out under the one "AdExtension" tag.
    AdLog.debug("AdExtension", txt)
}

internal fun String?.nullToEmpty(): String {
    // For example, null gives "" and "abc" gives "abc".
    return this ?: ""
}

/**
 * The extension above compiles to a static method taking a String?, the same JVM signature as this
 * function, so the distinct JvmName keeps the two from clashing.
 */
@JvmName("nullToEmptyOf")
internal fun nullToEmpty(text: String?): String = text.nullToEmpty()

/**
 * The ad's facts as JSON, for the reports that carry the ad.
 */
internal fun AdInfo?.adInfoToJson(): JSONObject = getBaseInfoJsonObject()

/**
 * JvmName avoids the same JVM signature clash with the adInfoToJson extension, whose receiver
 * becomes the first parameter.
 */
@JvmName("adInfoToJsonOf")
internal fun adInfoToJson(adInfo: AdInfo?): JSONObject = adInfo.adInfoToJson()

// An exposure report's extension with the network ad's material, under the name the fragments
// call it by.
internal fun TTClientBidding.appendExtraInfo(originExtensionBody: String?): JSONObject = buildCsjExt(originExtensionBody)

/**
 * Gives the extension body a "material" object built from the bidding ad's splash or recycler
 * data, through buildMeishuExt.
 */
internal fun ISBidding.appendExtraInfo(originExtensionBody: String?): JSONObject = buildMeishuExt(originExtensionBody)

/**
 * Gives the extension body a "material" object copied from this splash ad's mediaExtraInfo map,
 * through buildOctopusSplashExt.
 */
internal fun com.octopus.ad.SplashAd.appendExtraInfo(originExtensionBody: String?): JSONObject =
    buildOctopusSplashExt(originExtensionBody)

/**
 * Hands a GDT ad the price of the bid (see applyBidEcpm).
 */
internal fun setGdtBidEcpm(bidding: com.qq.e.comm.pi.IBidding?, ad: AdInfo?) = bidding.applyBidEcpm(ad)

internal fun AdInfo?.getBaseInfoJsonObject(): JSONObject {
    // A null ad gives an empty object, not null, so callers can always add keys such as "eCPM" to
    // the result.
    return this?.let {
        JSONObject().apply {
            put("id", it.id)

            put("adId", it.adId)
            put("adType", it.adType)
            put("adSource", it.adSource)
            put("bidMode", it.bidMode)
            put("bidFactor", it.bidFactor)
            put("bidPrice", it.bidPrice)
            put("bidFloor", it.bidFloor)
            put("prefetched", it.prefetched)

            put("slotId", it.slotId)
            put("slotType", it.slotType)

            put("category", it.category)
            put("location", it.location)
            put("localReqId", it.localReqId)
            put("reqUid", it.reqUid)

            put("advertiserType", it.advertiserType)

            // With org.json, putting a null value removes the key, so "canReward" is absent when
            // extraData is null rather than stored as null.
            put("canReward", it.extraData?.isEnabled)//是否开启奖励
        }
    } ?: JSONObject()
}

/**
 * 倍孜开屏广告附加素材信息
 */
internal fun com.beizi.fusion.SplashAd.buildBeiziSplashExt(originExtensionBody: String?): JSONObject =
    try {
        // A null or empty body starts from a fresh object; a body that is not valid JSON throws
        // here and the catch returns an empty object, dropping the original fields.
        addBeiziMaterial(
            (if (originExtensionBody.isNullOrEmpty()) JSONObject() else JSONObject(
                originExtensionBody
            )))
    } catch (ex: Exception) {
        JSONObject()
    }

internal fun com.beizi.fusion.SplashAd.addBeiziMaterial(jsonObject: JSONObject?): JSONObject =
    try {
        (jsonObject ?: JSONObject()).run {
            // customExtraJsonData must itself be a JSON object string; if it isn't, the catch
            // below returns an empty object rather than the caller's fields.
            val materialInfo = JSONObject(this@addBeiziMaterial.customExtraJsonData)
            // put returns the same JSONObject, so run yields the input object with "material"
            // added.
            put("material", materialInfo)
        }
    } catch (error: Exception) {
        JSONObject()
    }

internal fun TTClientBidding.buildCsjExt(originExtensionBody: String?): JSONObject =
    try {
        // Same pattern as the other build functions: parse the body or start empty, then add
        // material; any parse failure yields an empty object.
        addCsjMaterial(
            (if (originExtensionBody.isNullOrEmpty()) JSONObject() else JSONObject(
                originExtensionBody
            )))
    } catch (ex: Exception) {
        JSONObject()
    }

internal fun TTClientBidding.addCsjMaterial(jsonObject: JSONObject?): JSONObject =
    try {
        (jsonObject ?: JSONObject()).run {
            val nativeAd: TTClientBidding =
                this@addCsjMaterial

            // Only these six ad types expose mediaExtraInfo; any other TTClientBidding gets an
            // empty map, so "material" is still written but stays empty.
            val infoMap: Map<String, Any>? = when (nativeAd) {
                is CSJSplashAd -> nativeAd.mediaExtraInfo
                is TTNativeAd -> nativeAd.mediaExtraInfo
                is TTFullScreenVideoAd -> nativeAd.mediaExtraInfo
                is TTRewardVideoAd -> nativeAd.mediaExtraInfo
                is TTNativeExpressAd -> nativeAd.mediaExtraInfo
                is TTDrawFeedAd -> nativeAd.mediaExtraInfo
                else -> emptyMap()
            }

            val materialInfo = JSONObject()
            infoMap?.forEach {
                // Each key and value is logged before it is copied, so the debug log mirrors the
                // material sent.
                logAdExtension("【穿山甲扩展信息】 ${it.key} = ${it.value}")
                materialInfo.put(it.key,it.value)
            }
            // Any existing "material" key from the original body is overwritten.
            put("material", materialInfo)
        }
    } catch (error: Exception) {
        JSONObject()
    }

internal fun ISBidding.buildMeishuExt(originExtensionBody: String?): JSONObject =
    try {
        // A malformed body makes JSONObject throw and yields an empty object, the same as in the
        // other builders.
        this.addMeishuMaterial(
            (if (originExtensionBody.isNullOrEmpty()) JSONObject() else JSONObject(
                originExtensionBody
            )))
    } catch (ex: Exception) {
        JSONObject()
    }

internal fun ISBidding.addMeishuMaterial(jsonObject: JSONObject?): JSONObject{
    try {
        return (jsonObject ?: JSONObject()).run {
            val nativeAd: ISBidding? =
                this@addMeishuMaterial

            // Both subtypes read the same six fields from getData().getAdInfo(); a null at any
            // step makes the value null, and org.json then leaves that key out.
            var materialInfo: JSONObject=  JSONObject()
            if (nativeAd is ISplashAd<*>){
            val titile: String? =nativeAd.getData()?.getAdInfo()?.getTitle()
            materialInfo.put("title",titile)

            val desc: String? =nativeAd.getData()?.getAdInfo()?.getDesc()
            materialInfo.put("desc",desc)

            // The array results are copied into Lists before being stored.
            val videoUrls: List<String>? =nativeAd.getData()?.getAdInfo()?.getVideoUrls()?.toList()
            materialInfo.put("videoUrls",videoUrls)

            val imgUrls: List<String>? =nativeAd.getData()?.getAdInfo()?.getImgUrls()?.toList()
            materialInfo.put("imgUrls",imgUrls)

            val iconUrls: String? =nativeAd.getData()?.getAdInfo()?.getIconUrl()
            materialInfo.put("iconUrl",iconUrls)

            val creativeType: Int? =nativeAd.getData()?.getAdInfo()?.getCreative_type()
            materialInfo.put("creative_type",creativeType)
            // Written only once all six fields are set, so a failure partway through goes to the
            // catch and returns an empty object.
            put("material", materialInfo)
                Log.d("tag","美数扩展=${this}")

                // Returns from run early so the splash branch does not fall into the
                // RecyclerAdData branch.
                return@run this
            }else if(nativeAd is RecyclerAdData){
                val titile: String? =nativeAd.getData()?.getAdInfo()?.getTitle()
                materialInfo.put("title",titile)

                val desc: String? =nativeAd.getData()?.getAdInfo()?.getDesc()
                materialInfo.put("desc",desc)

                val videoUrls: List<String>? =nativeAd.getData()?.getAdInfo()?.getVideoUrls()?.toList()
                materialInfo.put("videoUrls",videoUrls)

                val imgUrls: List<String>? =nativeAd.getData()?.getAdInfo()?.getImgUrls()?.toList()
                materialInfo.put("imgUrls",imgUrls)

                val iconUrls: String? =nativeAd.getData()?.getAdInfo()?.getIconUrl()
                materialInfo.put("iconUrl",iconUrls)

                val creativeType: Int? =nativeAd.getData()?.getAdInfo()?.getCreative_type()
                materialInfo.put("creative_type",creativeType)
                put("material", materialInfo)
                Log.d("tag","美数扩展1=${this}")

                return@run this
            }
            // An ISBidding that is neither ISplashAd nor RecyclerAdData gets no material; the
            // fields parsed from the original extension body are kept.
            this
        }
    } catch (error: Exception) {
        // Any exception while reading the ad data discards the caller's fields as well as the
        // material.
        return JSONObject()
    }
}

internal fun NativeAdResponse.buildBaiduExt(originExtensionBody: String?): JSONObject =
    try {
        // This builder extends com.octopus.ad.NativeAdResponse and copies its mediaExtraInfo map.
        this.addBaiduMaterial(
            (if (originExtensionBody.isNullOrEmpty()) JSONObject() else JSONObject(
                originExtensionBody
            )))
    } catch (ex: Exception) {
        JSONObject()
    }

internal fun NativeAdResponse.addBaiduMaterial(jsonObject: JSONObject?): JSONObject{
    try {
        return (jsonObject ?: JSONObject()).run {
            val nativeAd: NativeAdResponse? =
                this@addBaiduMaterial

            // The empty map is replaced at once by mediaExtraInfo; a null map leaves "material" as
            // an empty object.
            var infoMap: Map<String,Any>? =emptyMap()
                infoMap=nativeAd?.mediaExtraInfo

            val materialInfo = JSONObject()
            infoMap?.forEach {
                materialInfo.put(it.key,it.value)
            }
            // "material" is written even when the map is empty, so the key is always present on
            // success.
            put("material", materialInfo)
            Log.d("tag","章鱼扩展=${this}")

            return@run this
        }
    } catch (error: Exception) {
        return JSONObject()
    }
}

internal fun com.octopus.ad.SplashAd.buildOctopusSplashExt(originExtensionBody: String?): JSONObject =
    try {
        // A null or empty body starts from an empty object before the material is added.
        this.addOctopusMaterial(
            (if (originExtensionBody.isNullOrEmpty()) JSONObject() else JSONObject(
                originExtensionBody
            )))
    } catch (ex: Exception) {
        JSONObject()
    }

internal fun com.octopus.ad.SplashAd.addOctopusMaterial(jsonObject: JSONObject?): JSONObject{
    try {
        return (jsonObject ?: JSONObject()).run {
            val nativeAd: com.octopus.ad.SplashAd? =
                this@addOctopusMaterial

            var infoMap: Map<String,Any>? =emptyMap()
            // A null mediaExtraInfo still yields an empty "material" object, as in
            // addBaiduMaterial.
            infoMap=nativeAd?.mediaExtraInfo

            val materialInfo = JSONObject()
            infoMap?.forEach {
                materialInfo.put(it.key,it.value)
            }
            put("material", materialInfo)
            Log.d("tag","章鱼扩展=${this}")

            return@run this
        }
    } catch (error: Exception) {
        // On failure the original extension fields are dropped and an empty object is returned.
        return JSONObject()
    }
}

/**
 * Each read parses extJson again; a null ad, a null extJson, a missing key or malformed JSON all
 * give 0.
 */
public val AdInfo?.playAgainCount: Int
    get() {
        return if (this?.extJson != null) {
            try {
                // optInt returns 0 for a missing key and converts a numeric string, so
                // {"playAgainCount":"3"} gives 3.
                JSONObject(this.extJson).optInt("playAgainCount")
            } catch (e: Exception) {
                0
            }
        } else 0
    }
/**
 * 是否使用预读
 */
internal val AdInfo?.prefetched: Int
    get() {
        return if (this?.extJson != null) {
            try {
                // Parsed fresh from extJson on each read; any parse error falls back to 0.
                JSONObject(this.extJson).optInt("prefetched")
            } catch (e: Exception) {
                0
            }
        } else 0
    }
/**
 * The value is a Long read from extJson and is 0 when absent or unreadable; the code does not fix
 * its unit.
 */
public val AdInfo?.secondBeginTime: Long
    get() {
        return if (this?.extJson != null) {
            try {
                JSONObject(this.extJson).optLong("secondBeginTime")
            } catch (e: Exception) {
                0
            }
        } else 0
    }
/**
 * Same rules as secondBeginTime: a fresh parse on each read, with 0 for a null ad, a missing key
 * or bad JSON.
 */
public val AdInfo?.serverBeginTime: Long
    get() {
        return if (this?.extJson != null) {
            try {
                JSONObject(this.extJson).optLong("serverBeginTime")
            } catch (e: Exception) {
                0
            }
        } else 0
    }

internal fun applyEcpm(ad: AdInfo?, ecpm: Int?) {
    // A null price or ad leaves the ad unchanged.
    if (ecpm  == null || ad == null) return
    // Only bidding ads take their price from the network eCPM; other ads keep their configured
    // bidPrice.
    if (ad.isBiddingAd) {
        // ecpm 单位为分，换算为元
        val newPrice = BigDecimal(ecpm).divide(BigDecimal("100"), 2, RoundingMode.FLOOR)
        // Dividing a whole number of cents by 100 to two places is always exact, so FLOOR never
        // rounds: 1234 becomes 12.34 and 5 becomes 0.05.
        ad.updateBidPrice(newPrice)
        AdLog.verbose("AdInfo设置ecpm:${newPrice}元 底价过滤:${ad.bidFloor}元")
    }
}

/**
 * 给优量汇设置竞价 ecpm（单位：分）
 */
internal fun com.qq.e.comm.pi.IBidding?.applyBidEcpm(ad: AdInfo?) {
    // Both the ad and the bidding handle must be present, or nothing is sent.
    if (ad == null) return
    if (this == null) return
    // bidPrice is in yuan and is converted to whole cents here, which is the unit setBidECPM
    // takes.
    val ecpm = AdInfoConvertTools.toCent(ad.bidPrice)
    // A zero or negative price is never passed to the SDK, so an ad whose bidPrice was never set
    // sends no eCPM.
    if (ecpm > 0) {
        setBidECPM(ecpm)
        AdLog.print(AdType.GDT.tagName, "优量汇SDK设置ecpm:${ecpm}分")
    }
}

/**
 * 校验SDK广告收益
 * 如果校验失败，返回false，否则返回true。
 */
internal fun checkEcpmValid(ad: AdInfo?, eCPM: Int?): Boolean {
    // The escaped dollar sign prints a literal "$" between the ad and the eCPM in this log line.
    AdLog.info("广告信息 $ad \$ eCPM:$eCPM ${ad.getBaseInfoJsonObject()}")
    // Only ads with bidMode 1 can fail: a null eCPM counts as 0, so (bidMode 1, null) and (bidMode
    // 1, -3) fail, while (bidMode 0, null) passes.
    if (ad != null && ad.bidMode == 1 && (eCPM ?: 0) <= 0) {
        AdLog.reportError("异常SDK广告 ${describeAdSource(ad)} eCPM:$eCPM ${ad.getBaseInfoJsonObject()}")

        val issue = Issue.GlobalAdIssueFail103
        val jsonInfo = ad.getBaseInfoJsonObject()
        // The rejected eCPM is added to the ad's base info, so the issue report holds both.
        jsonInfo.put("eCPM", eCPM)
        IssueTracker.report(issue, jsonInfo.toString())

        return false
    }
    // A null ad also passes, since the check needs an ad to test bidMode.
    return true
}

/** The same check and price update, called on the ad. */
@JvmName("checkEcpmValidOfAd")
internal fun AdInfo?.checkEcpmValid(eCPM: Int?): Boolean = checkEcpmValid(this, eCPM)

/**
 * JvmName keeps this extension apart from the two-argument top-level applyEcpm, which has the same
 * JVM signature.
 */
@JvmName("applyEcpmToAd")
internal fun AdInfo?.applyEcpm(ecpm: Int?) = applyEcpm(this, ecpm)

internal fun getAdPrice(ad: AdInfo?): Int {
    logAdExtension("当前广告信息 价格：${ad?.bidPrice}元 单位系数：${ad?.bidFactor}  ")
    // The price in the notices is the aggregated total from getAggregatedPrice in cents, not the
    // raw bidPrice that is logged above.
    val ecpmPrice = AdInfoConvertTools.toCent(ad.getAggregatedPrice())

    return ecpmPrice
}

/**
 * 百度 竞价成功 通知
 *
 */
public fun TaskResult.reportBaiduBiddingSuccess(loseOfferEcpm:Int?) {
    // getData() is cast below to each holder type, so only the handles of the matching type are
    // called and the rest are skipped.
    val ad = getData()
    val info = adInfo

    // The own price is only logged here; the notice sends just the rival's price.
    logAdExtension("百度竞胜 出价: " + getAdPrice(info) + " 最大竞败方出价：" + loseOfferEcpm)

    val info1: LinkedHashMap<String, Any> =linkedMapOf<String, Any>()
        .apply {
            // A known price is sent as a String and a null price as the Int 0, so the map's value
            // type differs by case.
            val ecpm: Any = loseOfferEcpm?.toString() ?: 0
            put("ecpm", ecpm)//竞败者里面的最高竞价数值（单位：分）
            // The channel value is fixed and the same in every success notice.
            put("adn", 10)//竞败者里面最高价者的渠道
        }

    (ad as? SplashAdInfo)?.baiduSplashAd?.biddingSuccess(info1,null)  //百度原生开屏
    (ad as? SplashAdInfo)?.nativeResponse?.biddingSuccess(info1,null)   //百度自渲染开屏
    (ad as? RewardAdInfo)?.nativeResponse?.biddingSuccess(info1,null)  //百度自渲染激励

    (ad as? RewardAdInfo)?.rewardVideoAd?.biddingSuccess(info1,null)

    (ad as? RewardFeedsAdInfo)?.nativeResponse?.biddingSuccess(info1,null)

}

/**
 * 百度 竞价失败 通知
 */
public fun TaskResult.reportBaiduBiddingFail(winPrice:Int?) {
    // Handles are chosen as in reportBaiduBiddingSuccess; a SplashAdInfo can notify both its
    // splash and its native handle.
    val ad = getData()
    val info = adInfo

    logAdExtension("百度竞败 出价: " + getAdPrice(info) + " 竞胜方出价: " + winPrice)

    val info1: LinkedHashMap<String, Any> =linkedMapOf<String, Any>()
        .apply {
            // As in the success notice, a null winner price is sent as the Int 0 and a known one
            // as a String.
            val ecpm: Any = winPrice?.toString() ?: 0
            put("ecpm", ecpm)//竞胜者的出价（单位：分）
            put("adn", 10)//竞胜者渠道
            // The reason code is fixed; every loss goes out with the same reason.
            put("reason", 203)// 竞价失败原因

        }

    (ad as? SplashAdInfo)?.baiduSplashAd?.biddingFail(info1,null)  //百度原生开屏
    (ad as? SplashAdInfo)?.nativeResponse?.biddingFail(info1,null)   //百度自渲染开屏
    (ad as? RewardAdInfo)?.nativeResponse?.biddingFail(info1,null)  //百度自渲染激励
    (ad as? RewardAdInfo)?.rewardVideoAd?.biddingFail(info1,null)
    (ad as? RewardFeedsAdInfo)?.nativeResponse?.biddingFail(info1,null)
}

/**
 * 倍孜竞胜
 */
internal fun TaskResult.sendBeiziWinNotice(loseOfferEcpm: Int?) {
    val ad = getData()
    val info = adInfo
    // Own aggregated price in cents, which this notice sends as the winning price.
    val winPrice = getAdPrice(info)

    logAdExtension("倍孜竞胜 出价: " + winPrice + " 最大竞败方出价：" + loseOfferEcpm)

    // Every value is a String; a null rival price becomes an empty string, not "0".
    val info1 = mutableMapOf<String, String>()
        .apply {
            put("winPrice", winPrice.toString()) //竞胜方出价（单位：分）
            // The channel id is fixed at "9999" for every notice.
            put("adnId", "9999")//竞败者里面最高价者的渠道
            put("highestLossPrice", loseOfferEcpm?.toString()?:"")   //竞败方的最高出价（单位：分）
        }
    (ad as? SplashAdInfo)?.bzSplashAd?.sendWinNotificationWithInfo(info1)
    (ad as? FeedsAdInfo)?.getFeedsBZAd()?.adLoader?.sendWinNotificationWithInfo(info1)
    (ad as? RewardAdInfo)?.bzRewardSplashAd?.splashAd?.sendWinNotificationWithInfo(info1)
    (ad as? RewardAdInfo)?.bzFeedAd?.adLoader?.sendWinNotificationWithInfo(info1)
    (ad as? RewardFeedsAdInfo)?.bzFeedAd?.adLoader?.sendWinNotificationWithInfo(info1)

}

/**
 * 汇川竞胜通知
 */
internal fun TaskResult.sendNoahWinNotice(loseOfferEcpm: Int?) {
    // Exceptions from the casts or SDK calls are caught and logged, so a failing notice does not
    // stop the caller.
    try {
        val ad = getData()
        val info = adInfo
        logAdExtension("汇川竞胜 出价: " + getAdPrice(info) + " 最大竞败方出价：" + loseOfferEcpm)
        // A null rival price counts as 0.
        val _loseOfferEcpm = loseOfferEcpm?.toLong()?:0L //最大竞败方出价

        (ad as? RewardAdInfo)?.noahRewardedVideoAd?.sendWinNotification(_loseOfferEcpm.toInt() + 1)
        (ad as? RewardAdInfo)?.noahNativeAd?.sendWinNotification(_loseOfferEcpm.toInt() + 1)

    } catch (e: Exception) {
        // Only the message is logged; the stack trace is dropped.
        AdLog.error("AdExtension", "sendWinNotificationByHC Exception " + e.message)
    }
}
/**
 * 快手竞胜通知
 */
internal fun TaskResult.sendKsWinNotice(loseOfferEcpm: Int?) {
    try {
        val ad = getData()
        val info = adInfo

        // Own aggregated price in cents, which goes as the first argument of setBidECPM for every
        // matching handle.
        val price = getAdPrice(info).toLong() //竞胜广告价格
        logAdExtension("快手竞胜 出价: " + price + " 最大竞败方出价：" + loseOfferEcpm)
        // A null rival price is sent as 0.
        val _loseOfferEcpm = loseOfferEcpm?.toLong()?:0L //最大竞败方出价

        (ad as? SplashAdInfo)?.ksSplashScreenAd?.setBidEcpm(price,_loseOfferEcpm)
        (ad as? SplashAdInfo)?.ksNativeAd?.setBidEcpm(price,_loseOfferEcpm)
        (ad as? SplashAdInfo)?.ksDrawAd?.setBidEcpm(price,_loseOfferEcpm)

        (ad as? RewardAdInfo)?.ksNativeAd?.setBidEcpm(price,_loseOfferEcpm)
        (ad as? RewardAdInfo)?.ksRewardVideoAd?.setBidEcpm(price,_loseOfferEcpm)

        (ad as? RewardFeedsAdInfo)?.ksNativeAd?.setBidEcpm(price,_loseOfferEcpm)
    } catch (e: Exception) {
        // A failure here is only logged; no handle is retried.
        AdLog.error("AdExtension", "sendWinNotificationByKS Exception " + e.message)
    }
}
/**
 * 美数竞胜通知
 */
internal fun TaskResult.sendMeishuWinNotice(loseOfferEcpm: Int?) {
    // Unlike the notices that use getData(), this one needs the result itself to be an
    // MSAbstractTaskResult; any other result sends nothing.
    val ad = this as? MSAbstractTaskResult
    if (ad != null) {
        val winPrice = getAdPrice(ad.adInfo)
        logAdExtension(ad.adName + "竞胜 出价: " + winPrice + " 最大竞败方出价：" + loseOfferEcpm)
        // Map values stay Ints, and highestLossPrice may be null when no rival price is known.
        ad.bidding?.sendWinNotification(
            mapOf(
                "expectCostPrice" to winPrice,
                "highestLossPrice" to loseOfferEcpm,
            ))
    }
}
/**
 * 章鱼竞败通知
 */
internal fun TaskResult.sendZyLossNotice(winPrice: Int, lossReason: String = "1002", winBidder: String = "OTHER") {
    // The defaults for the loss reason and winner label apply when callers pass only the winning
    // price.
    val ad = this as? ZYAbstractTaskResult
    if (ad != null) {
        logAdExtension(ad.typeName + "竞败 出价: " + getAdPrice(ad.adInfo) + " 竞胜方出价: " + winPrice + " ")
        // With a null bidding handle the call is skipped and only the log line remains.
        ad.bidding?.sendLossNotice(winPrice, lossReason, winBidder)
    }
}

/**
 * 章鱼竞胜通知
 */
internal fun TaskResult.sendZyWinNotice(highestLossPrice: Int) {
    val ad = this as? ZYAbstractTaskResult
    if (ad != null) {
        // The own price is only logged; the SDK gets just the highest losing price.
        val winPrice = getAdPrice(ad.adInfo)
        logAdExtension(ad.typeName + "竞胜 出价: " + winPrice + " 最大竞败方出价：" + highestLossPrice)
        ad.bidding?.sendWinNotice(highestLossPrice)
    }


}
/**
 * 倍孜竞败通知
 */
internal fun TaskResult.sendBeiziLossNotice(loseOfferEcpm: Int?) {
    // Holder types are matched as in sendBeiziWinNotice, but the loss method is called on each.
    val ad = getData()
    val info = adInfo

    // This local is the ad's own price and is used only in the log; the map's "winPrice" holds the
    // parameter instead.
    val winPrice = getAdPrice(info)

    logAdExtension("倍孜竞败 出价: " + winPrice + " 竞胜方出价: " + loseOfferEcpm)

    val info1 = mutableMapOf<String, String>()
        .apply {
            // The parameter is the winner's price in cents; when it is null an empty string is
            // sent.
            put("winPrice", loseOfferEcpm?.toString() ?:"")   //竞胜方出价（单位：分）
            put("adnId", "9999")//竞胜者渠道
            // The loss reason is fixed at "1" for every loss notice.
            put("lossReason", "1")//竞败原因
        }
    (ad as? SplashAdInfo)?.bzSplashAd?.sendLossNotificationWithInfo(info1)
    (ad as? FeedsAdInfo)?.getFeedsBZAd()?.adLoader?.sendLossNotificationWithInfo(info1)
    (ad as? RewardAdInfo)?.bzRewardSplashAd?.splashAd?.sendLossNotificationWithInfo(info1)
    (ad as? RewardAdInfo)?.bzFeedAd?.adLoader?.sendLossNotificationWithInfo(info1)
    (ad as? RewardFeedsAdInfo)?.bzFeedAd?.adLoader?.sendLossNotificationWithInfo(info1)
}

/**
 * 汇川竞败通知
 */
internal fun TaskResult.sendNoahLossNotice(loseOfferEcpm: Int?) {
    val ad = getData()
    val info = adInfo
    // Own price, used only for the log line.
    val winPrice = getAdPrice(info)

    logAdExtension("汇川竞败 出价: " + winPrice + " 竞胜方出价: " + loseOfferEcpm)

    // This reason object is filled in but not passed to the calls below.
    val adExposureFailedReason = AdExposureFailedReason()
    adExposureFailedReason.winEcpm = loseOfferEcpm?:0
    // Both handles get the winner's price, or 0 when it is null, together with a fixed reason
    // code.
    adExposureFailedReason.adnType = 2
    (ad as? RewardAdInfo)?.noahRewardedVideoAd?.sendLossNotification(loseOfferEcpm?:0, 5)
    (ad as? RewardAdInfo)?.noahNativeAd?.sendLossNotification(loseOfferEcpm?:0, 5)

}
/**
 * 快手竞败通知
 */
internal fun TaskResult.sendKsLossNotice(loseOfferEcpm: Int?) {
    val ad = getData()
    val info = adInfo

    // Own price, used only for the log.
    val winPrice = getAdPrice(info)

    logAdExtension("快手竞败 出价: " + winPrice + " 竞胜方出价: " + loseOfferEcpm)

    // The reason object carries the winner's eCPM, or 0 when null, and is shared by every matching
    // handle below.
    val adExposureFailedReason = AdExposureFailedReason()
    adExposureFailedReason.winEcpm = loseOfferEcpm?:0
    // Each handle gets the same fixed failure code as its first argument, alongside this reason
    // object.
    adExposureFailedReason.adnType = 2

    (ad as? SplashAdInfo)?.ksSplashScreenAd?.reportAdExposureFailed(2, adExposureFailedReason)
    (ad as? SplashAdInfo)?.ksNativeAd?.reportAdExposureFailed(2, adExposureFailedReason)
    (ad as? SplashAdInfo)?.ksDrawAd?.reportAdExposureFailed(2, adExposureFailedReason)

    (ad as? RewardAdInfo)?.ksNativeAd?.reportAdExposureFailed(2, adExposureFailedReason)
    (ad as? RewardAdInfo)?.ksRewardVideoAd?.reportAdExposureFailed(2, adExposureFailedReason)

    (ad as? RewardFeedsAdInfo)?.ksNativeAd?.reportAdExposureFailed(2, adExposureFailedReason)
}
/**
 * 美数竞败通知
 */
internal fun TaskResult.sendMeishuLossNotice(loseOfferEcpm: Int?,lossReason:Int = 1,adnType:MSAdnType = MSAdnType.OTHER) {
    // Only MSAbstractTaskResult results send; the defaults supply the reason 1 and MSAdnType.OTHER
    // when not given.
    val ad = this as? MSAbstractTaskResult
    if (ad != null) {
        val winPrice = getAdPrice(ad.adInfo)
        logAdExtension(ad.adName + "竞败 出价: " + winPrice + " 竞胜方出价: " + loseOfferEcpm + " 竞败原因：" + lossReason +" 竞胜方渠道ID："+adnType.type)
        // The winner's price stays nullable in the map, and adnId carries adnType.type.
        ad.bidding?.sendLossNotification(
            mapOf(
                "winPrice" to loseOfferEcpm,
                "lossReason" to lossReason,
                "adnId" to adnType.type,
            ))
    }
}

fun isSupportedAdType(type: Int): Boolean {
    // Only the three codes 1, 11 and 12 are accepted; every other type returns false.
    return type == 1 || type == 12 || type == 11
}

fun describeAdSource(ad: AdInfo?): String {
    // Unmapped or null source codes fall back to the API ad label.
    val adSource = when (ad?.adSource) {
        1016 -> "穿山甲"
        1036 -> "穿山甲Bidding"
        1018 -> "优量汇"
        1042 -> "优量汇WF"
        1027 -> "美数"
        1028 -> "章鱼"
        1037 -> "倍孜Bidding"
        1044 -> "百度"
        1045 -> "快手"
        else -> "API广告"
    }
    // A slot type outside 1 to 5 is labelled unknown.
    val adSlotType = when (ad?.slotType) {
        1 -> "开机"
        2->"信息流"
        5->"视频流"
        4 -> "插屏"
        3->"激励视频"
        else -> "未知"
    }
    // A non-empty video URL takes priority over an image URL; when both are empty the ad is
    // labelled as SDK-rendered.
    val adContent = when {
        ad?.videoUrl?.isNotEmpty() == true -> "视频"
        ad?.imageUrl?.isNotEmpty() == true -> "图片"
        else -> "SDK渲染"
    }

    // For a null ad every part uses its fallback label, giving "广告来源信息：API广告-未知-SDK渲染".
    return "广告来源信息：$adSource-$adSlotType-$adContent"
}
