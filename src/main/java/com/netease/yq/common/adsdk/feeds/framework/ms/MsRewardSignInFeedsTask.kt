package com.netease.yq.common.adsdk.feeds.framework.ms

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task

/**
 * A Meishu feed ad for a reward card (sign-in, task), loaded as a reward feed ad without
 * reward settings.
 */
class MsRewardSignInFeedsTask(
    context: Context,
    category: String?,
    insertedPos: Int,
    ad: AdInfo?,
    private val slotId: String?,
    logger: PageWork.Logger,
) : Task(context, category, insertedPos, ad, logger) {
    private val task = MSRewardFeedsTask(context, category, insertedPos, ad, slotId, logger, null)

    override fun getTaskName(): String = "MsRewardSignInFeedsTask-$slotId"

    override fun getAdSource(): Int = task.getAdSource()

    override fun getSlotId(): String? = slotId

    override fun execute(callback: Callback) = task.execute(callback)
}
