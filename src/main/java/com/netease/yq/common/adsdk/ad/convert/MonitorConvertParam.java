package com.netease.yq.common.adsdk.ad.convert;

/**
 * The click id a network returns for a click, which its conversion urls carry.
 */
public class MonitorConvertParam {
    private final String clickId;

    public MonitorConvertParam(String clickId) {
        this.clickId = clickId;
    }

    public String getClickId() {
        return clickId;
    }
}
