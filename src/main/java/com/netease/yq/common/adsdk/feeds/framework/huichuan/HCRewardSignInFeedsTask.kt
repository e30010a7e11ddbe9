package com.netease.yq.common.adsdk.feeds.framework.huichuan

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task

/**
 * A Huichuan feed ad for a reward card (sign-in, task), loaded as a reward feed ad without
 * reward settings.
 */
class HCRewardSignInFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {
    private val task = HCRewardFeedsTask(context, category, insertedPos, ad, slotId, logger, null)

    override fun getTaskName(): String = "HCRewardSignInFeedsTask-$slotId"

    override fun getAdSource(): Int = task.getAdSource()

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) = task.execute(callback)
}
