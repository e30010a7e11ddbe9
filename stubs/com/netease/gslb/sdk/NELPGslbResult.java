// Stand-in for the GSLB (server load balancing) SDK: one server that can serve a url.
package com.netease.gslb.sdk;

public class NELPGslbResult {
    // url
    public String a;
    // cdn type
    public String b;
    // priority
    public int c;
    // serial number
    public String d;
}
