/*
 * Single callback that YQWaterfallAdView's notifyAdWatchEnd sends when an ad counts as watched.
 */
package com.netease.yq.common.adsdk.waterfall

interface WaterfallAdListener {
    /**
     * 广告观看结束
     */
    fun onAdWatchEnd()
}
