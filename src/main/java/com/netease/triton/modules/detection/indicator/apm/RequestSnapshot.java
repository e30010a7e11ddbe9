/*
 * Mutable record of one request's status, traffic and timing, filled through setters. It also
 * derives rates for the request: send and receive throughput in bits per unit of the start and end
 * stamps, and overall speed in kbps from trafficData and time. Each rate falls back to zero when
 * its inputs are unset or not positive. A request counts as successful only for status codes 1 to
 * 299.
 */
package com.netease.triton.modules.detection.indicator.apm;

/**
 * 单次请求的抓包数据
 */
public class RequestSnapshot {

    private String url;
    private int statusCode; // //请求结果status code
    private long trafficData; //总流量，单位 byte
    private long time; //请求耗时，单位ms
    private long sendStart; // APM请求发送开始
    private long sendData; // APM请求发送的流量，单位 byte
    private long sendEnd; // APM请求发送结束
    private long receiveStart; // APM请求接收开始
    private long receiveData; // APM请求接收的流量，单位 byte
    private long receiveEnd; // APM请求接收结束
    /**
     * Stored and printed only; none of the rate calculations here read it.
     */
    private long rtt; // APM请求的RTT
    private long timestamp; // 请求记录的时间戳

    /**
     * @return 请求的上传速率
     */
    public float getSendThroughput2() {
        float result = 0;
        // Unset stamps are 0, so both must be positive before a rate is computed. Example:
        // sendData 1000 bytes over a diff of 4 gives 8000 / 4 = 2000 bits per unit.
        if (sendEnd > 0 && sendStart > 0) {
            long diff = sendEnd - sendStart;
            result = diff > 0 ? 1.0f * sendData * 8 / diff : 0;
        }
        // Clamps a negative result, such as one from negative sendData, to zero.
        return Math.max(0, result);
    }

    /**
     * @return 请求的下载速率
     */
    public float getReceiveThroughput2() {
        float result = 0;
        if (receiveEnd > 0 && receiveStart > 0) {
            long diff = receiveEnd - receiveStart;
            result = diff > 0 ? 1.0f * receiveData * 8 / diff : 0;
        }
        return Math.max(0, result);
    }

    /**
     * @return 请求的速率 kbps
     */
    public float getSpeed() {
        // trafficData * 8L is computed in long arithmetic before the float division. Example:
        // 128000 bytes in 2000 ms gives 1024000 bits, which is 1000 kb over 2 s, so 500 kbps.
        float result = time > 0 ? trafficData * 8L / 1024.0f / (time / 1000.0f) : 0;
        return Math.max(0, result);
    }

    @Override
    public String toString() {
        return "RequestSnapshot{" +
                "url='" + url + '\'' +
                ", statusCode=" + statusCode +
                ", trafficData=" + trafficData +
                ", time=" + time +
                ", sendStart=" + sendStart +
                ", sendData=" + sendData +
                ", sendEnd=" + sendEnd +
                ", receiveStart=" + receiveStart +
                ", receiveData=" + receiveData +
                ", receiveEnd=" + receiveEnd +
                ", rtt=" + rtt +
                "  ----------  " +
                ", calcSpeed()=" + getSpeed() +
                ", getSendThroughput()=" + getSendThroughput2() +
                ", getReceiveThroughput()=" + getReceiveThroughput2() +
                '}';
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTime() {
        return time;
    }

    /**
     * @return statusCode in (0,300)
     */
    public boolean isSuccess() {
        // An unset code of 0 and any code of 300 or above, including redirects, count as failures.
        return statusCode > 0 && statusCode < 300;
    }

    public void setReceiveData(long receiveData) {
        this.receiveData = receiveData;
    }

    public void setReceiveEnd(long receiveEnd) {
        this.receiveEnd = receiveEnd;
    }

    public void setReceiveStart(long receiveStart) {
        this.receiveStart = receiveStart;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    public void setSendData(long sendData) {
        this.sendData = sendData;
    }

    public void setSendEnd(long sendEnd) {
        this.sendEnd = sendEnd;
    }

    public void setSendStart(long sendStart) {
        this.sendStart = sendStart;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTrafficData(long trafficData) {
        this.trafficData = trafficData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
