/*
 * Reads the stored bidding configuration in init and then answers three lookups. Each lookup takes
 * the first STARTUP category with a non-empty slotId and a given slotIdType (5, 2 or 1). Each
 * token method builds an ad slot for that slot ID and asks the TTAdSdk ad manager for a bidding
 * token, returning null when no slot matches. init has to run first, because until then the model
 * is null and every lookup returns null. Readiness is taken entirely from CsjAdManager.
 */
package com.netease.yq.common.adsdk.dsp.csjBidding

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjAdSlotFactory
import com.netease.yq.common.adsdk.model.CsjSdkModel
import com.netease.yq.common.adsdk.tools.gson.JsonHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper

object CsjBiddingAdManager {
    private val cache: HashMap<String, String> = HashMap()

    /**
     * Null until init runs, and stays null if deserialization yields nothing; in that case all
     * three lookups return null.
     */
    private var sdkModel: CsjSdkModel? = null

    @JvmStatic
    fun init() {
        // 初始化
        sdkModel = JsonHelper.deSerialization(
            AdPreferenceHelper.getCsjBiddingConf(),
            CsjSdkModel::class.java
        )

        SplashLog.d(AdType.CsjBidding, "CsjBiddingAdManager", "init --begin")
    }

    // 取第一个 slotIdType 为 5 的开屏代码位
    fun getSlotIdOfType5(): String? {
        // For example, STARTUP entries (type 2, "a"), (type 5, ""), (type 5, "c") leave only "c"
        // here, because the entry with the empty slotId is dropped.
        val adCategories = sdkModel?.categories?.filter {
            it.category == "STARTUP" && !it.slotId.isNullOrEmpty() && it.slotIdType == 5
        }
        return if (!adCategories.isNullOrEmpty()) adCategories[0].slotId else null
    }

    fun getBiddingTokenFromType5Slot(): String? {
        // When no slot matches, null is returned before the SDK is touched.
        val slotId = getSlotIdOfType5() ?: return null

        // 创建AdSlot对象
        val adSlot = CsjAdSlotFactory.createFullScreenSlot(slotId).build()

        // 获取TTAdManager并获取bidding token
        val adNative = TTAdSdk.getAdManager()
        val token = adNative.getBiddingToken(adSlot, false, 9)

        return token
    }

    fun getSlotIdOfType2(): String? {
        val adCategories = sdkModel?.categories?.filter {
            it.category == "STARTUP" && !it.slotId.isNullOrEmpty() && it.slotIdType == 2
        }
        return if (!adCategories.isNullOrEmpty()) adCategories[0].slotId else null
    }

    fun getBiddingTokenFromType2Slot(): String? {
        val slotId = getSlotIdOfType2() ?: return null
        // 创建AdSlot对象
        val adSlot = CsjAdSlotFactory.createFullScreenSlot(slotId).build()

        // 获取TTAdManager并获取bidding token
        val adNative = TTAdSdk.getAdManager()
        val token = adNative.getBiddingToken(adSlot, false, 5)

        return token
    }

    fun getSlotIdOfType1(): String? {
        val adCategories = sdkModel?.categories?.filter {
            it.category == "STARTUP" && !it.slotId.isNullOrEmpty() && it.slotIdType == 1
        }
        return if (!adCategories.isNullOrEmpty()) adCategories[0].slotId else null
    }

    fun getBiddingTokenFromType1Slot(): String? {
        val slotId = getSlotIdOfType1() ?: return null

        // 创建AdSlot对象
        val adSlot = CsjAdSlotFactory.createExpressSlot(slotId).build()

        // 获取TTAdManager并获取bidding token
        val adNative = TTAdSdk.getAdManager()
        // Unlike types 5 and 2, the type 1 slot is built as an express slot and the boolean passed
        // is true.
        val token = adNative.getBiddingToken(adSlot, true, 3)

        return token
    }

    @JvmStatic
    fun isCsjReady(): Boolean {
        return CsjAdManager.isSdkReady()
    }
}
