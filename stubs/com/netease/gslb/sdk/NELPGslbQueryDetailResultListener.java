// Stand-in for the GSLB (server load balancing) SDK: receives a query's answer.
package com.netease.gslb.sdk;

public interface NELPGslbQueryDetailResultListener {
    void onResult(String originUrl, NELPGslbDetailResult result);
}
