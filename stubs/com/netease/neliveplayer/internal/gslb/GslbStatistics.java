// Stand-in for the live player SDK: statistics of one server query.
package com.netease.neliveplayer.internal.gslb;

public class GslbStatistics {
    public int status;
    public String requestId;
    public long queryTime;
    public long costTime;
    public long ttl;
    public int cacheHit;
    public String clientIp;
    public int httpStatus;
    public int errorCode;
}
