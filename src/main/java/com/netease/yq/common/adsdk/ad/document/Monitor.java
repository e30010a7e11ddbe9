package com.netease.yq.common.adsdk.ad.document;

/**
 * monitor info
 */
public class Monitor {
    /**
     * monitor (the vendor) picks the macro rules and the send path in dispatchMonitor.
     */
    public String monitor;
    public String monitorShowUrl;
    public String monitorClickUrl;

    @Override
    public String toString() {
        return String.format("Monitor: monitor(%s), monitorShowUrl(%s), monitorClickUrl(%s)", monitor, monitorShowUrl,
                monitorClickUrl);
    }
}
