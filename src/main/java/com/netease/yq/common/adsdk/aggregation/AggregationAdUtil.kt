/*
 * Classifies ad records by comparing their platform id and ad type against fixed numbers, with one
 * predicate per platform and per platform-type pair, and every classification predicate returns
 * false for a null record. isAnyKnownType gathers the platform checks, and isUnclassified plus its
 * imageHeight variants cover the non-null records outside that set. A second group moves three
 * boot settings, hotBoot, waitTimeForColdBoot and waitTimeForHotBoot, into and out of a JSONObject
 * under the same keys, so output from buildBootExtra or putBootParams reads back through
 * parseBootParams. The rest are standalone helpers for button text, price totals, third-party ad
 * media checks and splash task detection, and the object holds no mutable state.
 */
package com.netease.yq.common.adsdk.aggregation

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZSplashTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MsSplashTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYSplashTask
import com.qq.e.ads.nativ.NativeUnifiedADData

import java.math.BigDecimal

import kotlin.Triple
import kotlin.jvm.JvmStatic

import org.json.JSONObject

object AggregationAdUtil {
    @JvmField
    val instance: AggregationAdUtil = this

    fun isType1018(adInfo: AdInfo?): Boolean {
        // A null record makes the safe call yield null, which never equals 1018, so this and each
        // variant check built on the same pattern return false for null.
        return adInfo?.getPlatformId() == 1018
    }

    fun isType1018Variant5(adInfo: AdInfo?): Boolean {
        // Both conditions must hold; for example platform 1018 with ad type 2 fails here and
        // passes isType1018Variant2.
        return isType1018(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1018Variant2(adInfo: AdInfo?): Boolean {
        return isType1018(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1018Variant5Alt(adInfo: AdInfo?): Boolean {
        return isType1018(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1018Variant4(adInfo: AdInfo?): Boolean {
        return isType1018(adInfo) && adInfo?.getAdType() == 4
    }

    fun isType1042(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1042
    }

    fun isType1042Variant2(adInfo: AdInfo?): Boolean {
        return isType1042(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1042Variant5(adInfo: AdInfo?): Boolean {
        return isType1042(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1042Variant4(adInfo: AdInfo?): Boolean {
        return isType1042(adInfo) && adInfo?.getAdType() == 4
    }

    fun isType1042Variant3(adInfo: AdInfo?): Boolean {
        return isType1042(adInfo) && adInfo?.getAdType() == 3
    }

    fun isType1042Variant1(adInfo: AdInfo?): Boolean {
        return isType1042(adInfo) && adInfo?.getAdType() == 1
    }

    fun isType1048(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1048
    }

    fun isType1048Variant2(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1048 && adInfo?.getAdType() == 2
    }

    fun isType1048Variant3(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1048 && adInfo?.getAdType() == 3
    }

    fun isType1045(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1045
    }

    fun isType1045Variant5(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1045 && adInfo?.getAdType() == 5
    }

    fun isType1045Variant3(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1045 && adInfo?.getAdType() == 2
    }

    fun isType1045Variant4(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1045 && adInfo?.getAdType() == 4
    }

    fun isType1045Variant1(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1045 && adInfo?.getAdType() == 1
    }

    fun isType1027(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1027
    }

    fun isType1027Variant2(adInfo: AdInfo?): Boolean {
        return isType1027(adInfo) && adInfo?.getAdType() == 2
    }

    // Non-null and not from any of the platforms checked in isKnownPlatform
    fun isUnclassified(adInfo: AdInfo?): Boolean {
        // A null record gives false here even though it matches no platform, so null counts as
        // neither known nor unclassified.
        return adInfo != null && !isAnyKnownType(adInfo)
    }

    fun isUnclassifiedExtra4(adInfo: AdInfo?): Boolean {
        // Compares imageHeight of the extra data, not the ad type; a missing extra object makes
        // the comparison null and the result false, and the variants for 5 and 6 follow the same
        // pattern.
        return isUnclassified(adInfo) && adInfo?.getExtraData()?.imageHeight == 4
    }

    fun isUnclassifiedExtra5(adInfo: AdInfo?): Boolean {
        return isUnclassified(adInfo) && adInfo?.getExtraData()?.imageHeight == 5
    }

    fun isUnclassifiedExtra6(adInfo: AdInfo?): Boolean {
        return isUnclassified(adInfo) && adInfo?.getExtraData()?.imageHeight == 6
    }

    fun isType1044(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1044
    }

    /**
     * Returns false for every input, including non-null records, so it adds no platform to the
     * known set.
     */
    fun isReservedPlatform(adInfo: AdInfo?): Boolean {
        return false
    }

    fun isType1044Variant5(adInfo: AdInfo?): Boolean {
        return isType1044(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1028(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1028
    }

    fun isType1044Variant2(adInfo: AdInfo?): Boolean {
        return isType1044(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1028Variant5(adInfo: AdInfo?): Boolean {
        return isType1028(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1044Variant4(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1044 && adInfo?.getAdType() == 4
    }

    fun isType1028Variant2(adInfo: AdInfo?): Boolean {
        return isType1028(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1044Variant1(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1044 && adInfo?.getAdType() == 1
    }

    fun isType1028Variant4(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1028 && adInfo?.getAdType() == 4
    }

    fun isType1037(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1037
    }

    fun isType1028Variant1(adInfo: AdInfo?): Boolean {
        return isType1028(adInfo) && adInfo?.getAdType() == 1
    }

    fun isType1037Variant2(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1037 && adInfo?.getAdType() == 2
    }

    fun parseBootParams(extra: JSONObject?): Triple<Boolean, Int, Int> {
        // A null extra gives false and 3500 for both waits; with a non-null object, org.json
        // optBoolean and optInt return false and 0 for missing keys, so the 3500 fallback applies
        // only when extra itself is null. Example: {"hotBoot":true,"waitTimeForColdBoot":2000}
        // yields (true, 2000, 0).
        return Triple(
            extra?.optBoolean("hotBoot") == true,
            extra?.optInt("waitTimeForColdBoot") ?: 3500,
            extra?.optInt("waitTimeForHotBoot") ?: 3500
        )
    }

    fun isType1037Variant4(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1037 && adInfo?.getAdType() == 4
    }

    fun putBootParams(extra: JSONObject?, hotBoot: Boolean, waitTimeForColdBoot: Int, waitTimeForHotBoot: Int) {
        try {
            // Does nothing when extra is null; keys already present are overwritten, and any
            // exception from put is swallowed so the caller never sees a failure.
            extra?.let {
                it.put("hotBoot", hotBoot)
                it.put("waitTimeForColdBoot", waitTimeForColdBoot)
                it.put("waitTimeForHotBoot", waitTimeForHotBoot)
            }
        } catch (e: Exception) {
        }
    }

    fun isType1016(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1016
    }

    // True only when the primary content is empty and the secondary content is present
    fun isTextEmpty(adInfo: AdInfo?): Boolean {
        // Example: primary "A" returns false at this first branch; primary empty with secondary
        // "B" returns true; both empty or null returns false at the second branch.
        if (adInfo?.getPrimaryContent().isNullOrEmpty().not()) {
            return false
        } else if (adInfo?.getSecondaryContent().isNullOrEmpty()) {
            return false
        }
        return true
    }

    fun hasText(adInfo: AdInfo?): Boolean {
        // True only for a non-null record whose primary content is neither null nor empty;
        // secondary content is not consulted.
        return adInfo?.getPrimaryContent().isNullOrEmpty().not()
    }

    fun isType1018OrType1042(adInfo: AdInfo?): Boolean {
        return isType1018(adInfo) || isType1042(adInfo)
    }

    // Returns null when the values cannot be written
    fun buildBootExtra(hotBoot: Boolean, waitTimeForColdBoot: Int, waitTimeForHotBoot: Int): JSONObject? {
        // Writes the same three keys that parseBootParams reads, so buildBootExtra(true, 3000,
        // 1500) parsed back gives (true, 3000, 1500).
        return try {
            JSONObject().apply {
                put("hotBoot", hotBoot)
                put("waitTimeForColdBoot", waitTimeForColdBoot)
                put("waitTimeForHotBoot", waitTimeForHotBoot)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getInteractionButtonText(csjAd: TTFeedAd?): String {
        // Maps the feed ad's interaction type to Chinese button labels: 4 gives a download-now
        // label, 5 a call-now label, and 2 and 3 a view-details label. A null ad or any other type
        // falls to the else branch, which returns a label reporting an abnormal interaction type.
        return when (csjAd?.interactionType) {
            4 -> "立即下载"

            5 -> "立即拨打"

            3, 2 -> "查看详情"

            else -> {
                "交互类型异常"
            }
        }
    }

    fun calcTotalPrice(ad: AdInfo?): BigDecimal? {
        // Multiplies price by price ratio with BigDecimal, whose result scale is the sum of both
        // scales, so 2.50 times 0.8 gives 2.000. A null record or a null price returns null.
        return ad?.getPrice()?.multiply(ad.getPriceRatio()) ?: return null
    }

    fun isAnyKnownType(adInfo: AdInfo?): Boolean {
        // Counts platform ids 1016, 1036, 1018, 1042, 1037, 1027, 1028, 1044, 1045 and 1048 as
        // known, without checking the ad type. Adding a platform here also removes it from the
        // unclassified set.
        return isType1016(adInfo) || isType1036(adInfo) || isType1018OrType1042(adInfo) ||
                isType1042(adInfo) || isType1037(adInfo) || isType1027(adInfo) ||
                isType1028(adInfo) || isReservedPlatform(adInfo) || isType1044(adInfo) ||
                isType1045(adInfo) || isType1048(adInfo)
    }

    fun isType1036(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1036
    }

    fun isType1036Variant2(adInfo: AdInfo?): Boolean {
        return isType1036(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1036Variant5(adInfo: AdInfo?): Boolean {
        return isType1036(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1036Variant4(adInfo: AdInfo?): Boolean {
        return isType1036(adInfo) && adInfo?.getAdType() == 4
    }

    fun isType1036Variant1(adInfo: AdInfo?): Boolean {
        return isType1036(adInfo) && adInfo?.getAdType() == 1
    }

    fun isType1016Variant2(adInfo: AdInfo?): Boolean {
        return isType1016(adInfo) && adInfo?.getAdType() == 2
    }

    fun isType1016Variant5(adInfo: AdInfo?): Boolean {
        return isType1016(adInfo) && adInfo?.getAdType() == 5
    }

    fun isType1016Variant4(adInfo: AdInfo?): Boolean {
        return isType1016(adInfo) && adInfo?.getAdType() == 4
    }

    fun isType1016Variant1(adInfo: AdInfo?): Boolean {
        return isType1016(adInfo) && adInfo?.getAdType() == 1
    }

    @JvmStatic
    fun isCsjSpecialImage(csjAd: TTFeedAd?): Boolean {
        // Reads the feed ad's image mode and delegates to isVideoImageMode; a null ad passes null
        // and returns false.
        return isVideoImageMode(csjAd?.imageMode)
    }

    @JvmStatic
    fun isVideoImageMode(imageMode: Int?): Boolean {
        // Only modes 5, 15 and 166 return true; null and all other values return false.
        return imageMode != null && (imageMode == 5 || imageMode == 15 || imageMode == 166)
    }

    fun isType1027Variant4(adInfo: AdInfo?): Boolean {
        return adInfo?.getPlatformId() == 1027 && adInfo?.getAdType() == 4
    }

    @JvmStatic
    fun isGdtVideoAd(gdtAd: NativeUnifiedADData?): Boolean {
        // A null ad yields a null pattern type, so the result is false; only pattern type 2
        // returns true.
        return gdtAd?.adPatternType == 2
    }

    @JvmStatic
    fun isSplashTask(task: Task): Boolean {
        // Uses is-checks, so subclasses of these six task classes also count as splash tasks; any
        // other Task returns false.
        return task is CsjSplashTask ||
                task is CsjSplashFeedsTask ||
                task is CsjSplashDrawFeedsTask ||
                task is MsSplashTask ||
                task is ZYSplashTask ||
                task is BZSplashTask
    }

}
