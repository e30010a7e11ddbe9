package com.netease.yq.common.adsdk.waterfall.reward

/**
 * 信息流
 */
class FeedRewardAdHelper
