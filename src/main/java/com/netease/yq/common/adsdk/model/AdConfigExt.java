package com.netease.yq.common.adsdk.model;

/**
 * Extra settings of feed ads from the ad server.
 */
public class AdConfigExt {
    /** Minutes over which feed ad requests are spread; sent with each request. */
    private int spreadDuration;

    public int getSpreadDuration() {
        return spreadDuration;
    }
}
