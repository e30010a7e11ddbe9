// Stand-in for the live player SDK: one server that can play a url.
package com.netease.neliveplayer.proxy.gslb;

public class NEGslbServerModel {
    public String url;
    public int priority;
    public String sn;
    public String cdnType;
}
