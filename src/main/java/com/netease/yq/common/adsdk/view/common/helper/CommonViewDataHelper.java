/*
 * Holds the current reward ad and its reward-info map as static state shared by the ad view
 * classes, and reads them into the forms those classes need. The getters fall back to an empty
 * string or null when the state is absent, and clear() resets both fields.
 */
package com.netease.yq.common.adsdk.view.common.helper;

import android.util.Log;

import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo;
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel;

import java.util.HashMap;

public class CommonViewDataHelper {
    /**
     * Read as nested maps under lastRewardInfo and nextRewardInfo, each with rewardCount,
     * rewardName and rewardType entries.
     */
    private static HashMap<String, Object> rewardInfoMap = null;
    private static RewardAdInfo currentAd = null;

    public static void clear() {
        rewardInfoMap = null;
        currentAd = null;
    }


    public static String getAdCategory() {
        if (currentAd != null && currentAd.getAdInfo() != null) {
            return currentAd.getAdInfo().getAdCategory();
        }
        return "";
    }

    /**
     * Builds a new wrapper on each call; returns null when there is no current ad or the ad has no
     * ad info.
     */
    public static RewardFeedsAdInfo getRewardFeedsAdInfo() {
        if (currentAd != null && currentAd.getAdInfo() != null) {
            return new RewardFeedsAdInfo(0, currentAd,currentAd.getAdInfo());
        }
        return null;
    }

    /**
     * A missing inner map, a missing count or type, or a value that is not an Integer makes the
     * cast or unboxing throw. The exception is caught and logged, and null is returned just as
     * when no reward exists.
     */
    public static LFTAdRewardInfoModel getLastRewardInfo() {
        try {
            if (rewardInfoMap == null) {
                return null;
            }
            HashMap<String, Object> lastRewardInfoMap = (HashMap<String, Object>) rewardInfoMap.get("lastRewardInfo");
            int lastRewardCount = (int) lastRewardInfoMap.get("rewardCount");
            String lastRewardName = (String) lastRewardInfoMap.get("rewardName");
            int lastRewardType = (int) lastRewardInfoMap.get("rewardType");
            return new LFTAdRewardInfoModel(lastRewardType, lastRewardCount, lastRewardName, "", "");
        } catch (Exception e) {
            Log.e("AdCommonViewDataHelper", e.getMessage());
        }
        return null;
    }

    public static String getLocation() {
        if (currentAd != null && currentAd.getAdInfo() != null) {
            return currentAd.getAdInfo().getLocation();
        }
        return "";
    }

    /**
     * Reads nextRewardInfo the same way getLastRewardInfo reads its entry, with the same null
     * result on any bad entry.
     */
    public static LFTAdRewardInfoModel getNextRewardInfo() {
        try {
            if (rewardInfoMap == null) {
                return null;
            }
            HashMap<String, Object> nextRewardInfoMap = (HashMap<String, Object>) rewardInfoMap.get("nextRewardInfo");
            int nextRewardCount = (int) nextRewardInfoMap.get("rewardCount");
            String nextRewardName = (String) nextRewardInfoMap.get("rewardName");
            int nextRewardType = (int) nextRewardInfoMap.get("rewardType");
            return new LFTAdRewardInfoModel(nextRewardType, nextRewardCount, nextRewardName, "", "");
        } catch (Exception e) {
            Log.e("AdCommonViewDataHelper", e.getMessage());
        }
        return null;
    }
}
