package com.netease.yq.common.adsdk.tools.analysis;

import com.netease.yq.common.adsdk.ad.AdInfo;

import java.util.Map;

/**
 * One reported event about an ad: the ad, the event's code and its values.
 */
public class AdHookTrackerInfo {
    private final AdInfo adInfo;
    private final String code;
    private final Map<String, String> params;

    public AdHookTrackerInfo(AdInfo adInfo, String code, Map<String, String> params) {
        this.adInfo = adInfo;
        this.code = code;
        this.params = params;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
