package com.netease.yq.common.adsdk.ad.convert;

/**
 * Values a conversion report carries beside the ad: how long the ad was watched, in seconds.
 */
public class ConvertData {
    public long duration;

    public ConvertData(long duration) {
        this.duration = duration;
    }
}
