/*
 * Holds the outcome of a Baidu rewarded-video load: the ad and listener list on success, or a code
 * and message on failure, each built through one of the two factories. Success is decided only by
 * whether an ad object is held.
 */
package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class BDRewardTaskResult constructor(
    context: Context,
    pos: Int,
    private val rewardVideoAd: RewardVideoAd?,
    ad: AdInfo?,
    private val listeners: List<RewardVideoAdListener>?,
    code: Int = 0,
    msg: String? = null
) : TaskResult(pos, ad, code, msg) {
    
    /**
     * Set by the task after createSuccess and copied into adInfo by setAdInfo; a null price is not
     * copied.
     */
    private var price: BigDecimal? = null

    /**
     * The price reaches adInfo only when setAdInfo runs after setPrice; while price is null,
     * adInfo.price keeps its current value.
     */
    override fun setAdInfo(ad: AdInfo?) {
        super.setAdInfo(ad)
        price?.let { p ->
            adInfo?.price = p
        }
    }

    /**
     * Ignores code. createError passes a null ad, so every error result returns false.
     */
    override fun isSuccess(): Boolean {
        return rewardVideoAd != null
    }

    override fun getData(): Any? {
        // Builds a new RewardAdInfo from the held ad, listeners and adInfo on every call.
        return RewardAdInfo(rewardVideoAd, listeners, adInfo)
    }

    fun setPrice(price: BigDecimal?) {
        this.price = price
    }
    
    companion object {
        @JvmStatic
        fun createError(
            context: Context, pos: Int, ad: AdInfo?,
            code: Int, msg: String?
        ): BDRewardTaskResult {
            return BDRewardTaskResult(context, pos, null, ad, null, code, msg)
        }

        @JvmStatic
        fun createSuccess(
            context: Context, pos: Int,
            rewardVideoAd: RewardVideoAd?, listeners: List<RewardVideoAdListener>?,
            ad: AdInfo?
        ): BDRewardTaskResult {
            return BDRewardTaskResult(context, pos, rewardVideoAd, ad, listeners)
        }
    }
}
