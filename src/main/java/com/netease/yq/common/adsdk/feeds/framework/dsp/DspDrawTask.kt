package com.netease.yq.common.adsdk.feeds.framework.dsp

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.ServerAdTask
import com.netease.yq.common.adsdk.model.UnityAdInfo

/**
 * A full-screen (draw) video ad that the ad server serves itself: it fills at once with the ad.
 */
class DspDrawTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger) :
    ServerAdTask(context, category, insertedPos, ad, logger) {
    override fun wrap(ad: AdInfo): Any = UnityAdInfo(ad)
    override fun getTaskName(): String = "DspDrawTask-$category"
}
