package com.netease.yq.common.adsdk.model;

/**
 * The scene an ad view is shown in: the reward scenes pick the view's strategy, the feed scenes
 * (by their category names) the card's look.
 */
public enum AdStyle {
    TreasureAd,
    ContentMidRoll,
    RewardAdDialog,
    AdFreeTask,
    UPDATEPOST,
    COMMENT,
    POSTBOTTOM,
    EXPLOREFEEDNATIVE
}
