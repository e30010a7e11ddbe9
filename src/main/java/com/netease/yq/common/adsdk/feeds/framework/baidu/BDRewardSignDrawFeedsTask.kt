package com.netease.yq.common.adsdk.feeds.framework.baidu

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task

/**
 * A Baidu draw feed ad for a reward card (sign-in, task), loaded as a reward draw feed ad
 * without reward settings.
 */
class BDRewardSignDrawFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {
    private val task = BDRewardDrawFeedsTask(context, category, insertedPos, ad, slotId, logger, null)

    override fun getTaskName(): String = "BDRewardSignDrawFeedsTask-$slotId"

    override fun getAdSource(): Int = task.getAdSource()

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) = task.execute(callback)
}
