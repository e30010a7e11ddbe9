package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.feeds.framework.DataTaskResult
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType

/**
 * Loads a CSJ feed ad for a reward card (sign-in, task): onSuccess with the card's ad, or
 * onFailure with a code (1357001 no slot, 1357002 empty answer, 1357003 SDK not started, else the
 * SDK's).
 */
class CsjRewardSignInFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "CsjRewardSignInFeedsTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.CSJ, getTaskName(), "execute initialized:${CsjAdManager.isInitialized()}")
        if (!CsjAdManager.isInitialized()) {
            callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, 1357003, null))
            return
        }
        TTAdManagerHolder.get().createAdNative(context).loadFeedAd(
            CsjAdSlotFactory.createPortraitFeedSlot(slotId).build(),
            object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String?) {
                    callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, code, message))
                }

                override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                    val feedAd = ads?.firstOrNull()
                    if (feedAd == null) {
                        callback.onFailure(DataTaskResult.failure(insertedPos, adInfo, 1357002, null))
                    } else {
                        callback.onSuccess(DataTaskResult.success(insertedPos,
                            RewardFeedsAdInfo(insertedPos, adInfo).apply { csjFeedAd = feedAd }, adInfo))
                    }
                }
            })
    }
}
