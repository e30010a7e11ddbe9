package com.netease.ad.db;

/**
 * A monitor report that failed and waits to be sent again: the monitor, the URL, the report type
 * and when it first failed.
 */
public class RetryAd {

    private long id = -1;
    private final String monitor;
    private final String url;
    private final String type;
    private String firstFailTimestamp;

    public RetryAd(String monitor, String url, String type, String firstFailTimestamp) {
        this.monitor = monitor;
        this.url = url;
        this.type = type;
        this.firstFailTimestamp = firstFailTimestamp;
    }

    long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getMonitor() {
        return monitor;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getFirstFailTimestamp() {
        return firstFailTimestamp;
    }

    public void setFirstFailTimestamp(String firstFailTimestamp) {
        this.firstFailTimestamp = firstFailTimestamp;
    }
}
