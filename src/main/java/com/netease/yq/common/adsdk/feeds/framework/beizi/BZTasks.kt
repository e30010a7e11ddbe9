package com.netease.yq.common.adsdk.feeds.framework.beizi

import android.content.Context
import com.beizi.fusion.InterstitialAd
import com.beizi.fusion.InterstitialAdListener
import com.beizi.fusion.NativeUnifiedAd
import com.beizi.fusion.NativeUnifiedAdListener
import com.beizi.fusion.NativeUnifiedAdResponse
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.beizi.BZAdManager
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.DataTaskResult
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * Loads a Beizi feed ad for the slot and hands it on as its page shows it (wrap): onSuccess, or
 * onFailure with a code (1357001 no slot, 1357003 SDK not started, else the SDK's).
 */
abstract class BZFeedsBaseTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    abstract fun wrap(feedsAd: FeedsBZAd): Any

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.BZ, getTaskName(), "execute initialized:${BZAdManager.isInitialized()}")
        if (!BZAdManager.isInitialized()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, 1357003, null))
            return
        }
        var loader: NativeUnifiedAd? = null
        loader = NativeUnifiedAd(context, slotId, object : NativeUnifiedAdListener {
            override fun onAdLoaded(response: NativeUnifiedAdResponse?) {
                val feedsAd = FeedsBZAd(loader, response, loader?.listeners)
                callback.onSuccess(DataTaskResult.success(insertedPos, wrap(feedsAd), adInfo))
            }

            override fun onAdFailed(errorCode: Int) {
                callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, errorCode, null))
            }

            override fun onAdShown() {
                adInfo?.markExposed()
            }

            override fun onAdClick() {
            }
        })
        loader.loadAd()
    }
}

/** A Beizi feed ad in a feed. */
class BZFeedsTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, slotId: String?, logger: PageWork.Logger) :
    BZFeedsBaseTask(context, category, insertedPos, ad, slotId, logger) {
    override fun wrap(feedsAd: FeedsBZAd): Any = FeedsAdInfo(insertedPos, feedsAd, adInfo)
    override fun getTaskName(): String = "BZFeedsTask-${getSlotId()}"
}

/** A Beizi feed ad shown as a reward ad. */
class BZRewardFeedsV2Task(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, slotId: String?, logger: PageWork.Logger,
                          private val extra: JSONObject?) :
    BZFeedsBaseTask(context, category, insertedPos, ad, slotId, logger) {
    override fun wrap(feedsAd: FeedsBZAd): Any = RewardAdInfo(feedsAd, adInfo)
    override fun getTaskName(): String = "BZRewardFeedsV2Task-${getSlotId()}"
}

/** A Beizi feed ad on a reward card (sign-in, task). */
class BZRewardSignInFeedsTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, slotId: String?, logger: PageWork.Logger) :
    BZFeedsBaseTask(context, category, insertedPos, ad, slotId, logger) {
    override fun wrap(feedsAd: FeedsBZAd): Any = RewardFeedsAdInfo(insertedPos, adInfo).apply { bzFeedAd = feedsAd }
    override fun getTaskName(): String = "BZRewardSignInFeedsTask-${getSlotId()}"
}

/**
 * Loads a Beizi interstitial ad shown as a reward ad: onSuccess, or onFailure with a code
 * (1357001 no slot, 1357003 SDK not started, else the SDK's).
 */
class BZInterstitialTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "BZInterstitialTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        val ad = adInfo
        if (slotId.isNullOrEmpty() || ad == null) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357001, null))
            return
        }
        if (!BZAdManager.isInitialized()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357003, null))
            return
        }
        val listeners = ArrayList<InterstitialAdListener>()
        var interstitialAd: InterstitialAd? = null
        interstitialAd = InterstitialAd(context, slotId, object : InterstitialAdListener {
            override fun onAdLoaded() {
                callback.onSuccess(DataTaskResult.success(insertedPos, RewardAdInfo(interstitialAd, listeners, ad), ad))
                listeners.forEach { it.onAdLoaded() }
            }

            override fun onAdFailed(errorCode: Int) {
                callback.onFailure(DataTaskResult.failure(insertedPos, ad, errorCode, null))
                listeners.forEach { it.onAdFailed(errorCode) }
            }

            override fun onAdShown() {
                ad.markExposed()
                listeners.forEach { it.onAdShown() }
            }

            override fun onAdClick() {
                listeners.forEach { it.onAdClick() }
            }

            override fun onAdClosed() {
                listeners.forEach { it.onAdClosed() }
            }
        })
        interstitialAd.loadAd()
    }
}
