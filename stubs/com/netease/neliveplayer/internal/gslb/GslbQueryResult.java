// Stand-in for the live player SDK: the servers found for a url, with their statistics.
package com.netease.neliveplayer.internal.gslb;

import java.util.Map;

public class GslbQueryResult {
    public UrlConfig urlConfig;
    public GslbStatistics statistics;
    public Map<String, String> sdkParams;
    public long time;
    public long ttl;
}
