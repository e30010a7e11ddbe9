package com.netease.yq.common.adsdk.ad.document;

/**
 * monitor info
 */
public class Monitor {
    /**
     * vendor picks the macro rules and the send path in dispatchMonitor.
     */
    public String vendor;
    public String showUrl;
    public String clickUrl;

    @Override
    public String toString() {
        return String.format("Monitor: monitor(%s), monitorShowUrl(%s), monitorClickUrl(%s)", vendor, showUrl,
                clickUrl);
    }
}
