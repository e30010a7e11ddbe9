// Stand-in for the GSLB (server load balancing) SDK: the state of a preloaded url.
package com.netease.gslb.sdk;

public enum NELPGslbState {
    RUNNING,
    COMPLETED
}
