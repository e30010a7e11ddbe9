/*
 * Creates a YQAdView, attaches the given listener, then applies style, orientation and reward feed
 * info taken from the optional builder, returning the view.
 */
package com.netease.yq.common.adsdk.gamereward

import android.content.Context
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.model.AdSceneBuilder
import com.netease.yq.common.adsdk.view.common.YQAdView

class CommonAdViewFetcher {
    companion object {
        @JvmStatic
        fun fetchAdView(context: Context, builder: AdSceneBuilder?, info: RewardFeedsAdInfo?, listener: YQAdSdk.OnGetAdViewListener?): YQAdView {
            val adView = YQAdView(context)
            adView.setOnGetAdViewListener(listener)
            // A null builder passes a null style and orientation 0.
            adView.setAdStyle(builder?.style, builder?.orientation ?: 0, info, builder)
            return adView
        }
    }
}
