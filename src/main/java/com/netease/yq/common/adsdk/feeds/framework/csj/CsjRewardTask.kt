package com.netease.yq.common.adsdk.feeds.framework.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager
import com.netease.yq.common.adsdk.dsp.csj.TTAdManagerHolder
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * Loads a CSJ reward video ad for the slot: onSuccess with the ad, or onFailure with a code
 * (1357001 no slot, 1357003 SDK not started, else the SDK's).
 */
class CsjRewardTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
    private val extra: JSONObject?
) : Task(context, category, insertedPos, ad, logger) {

    override fun getTaskName(): String = "CsjRewardTask-$slotId"

    override fun getAdSource(): Int = adInfo?.adSource ?: -1

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) {
        if (slotId.isNullOrEmpty()) {
            callback.onFailure(CsjRewardTaskResult.ofError(insertedPos, adInfo, 1357001, null))
            return
        }
        logger.log(AdType.CSJ, getTaskName(), "execute initialized:${CsjAdManager.isInitialized()}")
        if (!CsjAdManager.isInitialized()) {
            callback.onFailure(CsjRewardTaskResult.ofError(insertedPos, adInfo, 1357003, null))
            return
        }
        TTAdManagerHolder.get().createAdNative(context).loadRewardVideoAd(
            CsjAdSlotFactory.createFullScreenSlot(slotId).build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    callback.onFailure(CsjRewardTaskResult.ofError(insertedPos, adInfo, code, message))
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    callback.onSuccess(CsjRewardTaskResult.ofRewardVideo(insertedPos, ad, adInfo))
                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                }
            })
    }
}
