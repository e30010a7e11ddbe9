/*
 * Declares an empty interface, kept optionally by YQWaterfallRewardAdViewV2 as
 * rewardVerifyListener.
 */
package com.netease.yq.common.adsdk.waterfall.reward

public interface RewardVerifyListener
