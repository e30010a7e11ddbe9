// Stand-in for the GSLB (server load balancing) SDK: the answer to one url query.
package com.netease.gslb.sdk;

import org.json.JSONObject;

import java.util.List;

public class NELPGslbDetailResult {
    // servers, best first
    public List<NELPGslbResult> b;
    // http status
    public int c;
    // query time (ms since epoch)
    public long d;
    // cost time (ms)
    public long g;
    // ttl (s)
    public long h;
    // answered from the preload cache
    public boolean i;
    // client ip
    public String k;
    // error, null on success
    public Exception l;
    // raw answer: time, requestId, sdkParasRet
    public JSONObject m;
}
