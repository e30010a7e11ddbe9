/*
 * Plain holder for one monitoring report that failed locally and awaits retry: the monitor, its
 * URL, its type and the time of the first failure, all kept as strings.
 */
package com.netease.yq.common.adsdk.ad.db;

public class RetryAd {
    private String monitor;

    private String url;

    /**
     * 类型
     */
    private String type;

    /**
     * 本地上报监测失败时间
     */
    private String firstFailTimestamp;

    /**
     * The last argument is stored as firstFailTimestamp, the only field here with a setter.
     */
    public RetryAd(String monitor, String url, String type, String timestamp) {
        this.monitor = monitor;
        this.url = url;
        this.type = type;
        this.firstFailTimestamp = timestamp;
    }

    public String getFirstFailTimestamp() {
        return firstFailTimestamp;
    }

    public void setFirstFailTimestamp(String firstFailTimestamp) {
        this.firstFailTimestamp = firstFailTimestamp;
    }

    @Override
    public String toString() {
        return String.format(
                "RetryAd:(monitor=%s, url=%s, type=%s, firstFailTimestamp=%s)", monitor, url, type, firstFailTimestamp);
    }
}
