// Stand-in for the live player SDK: the servers that can play a url.
package com.netease.neliveplayer.internal.gslb;

import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;

import java.util.List;

public class UrlConfig {
    public boolean fromGslb;
    public List<NEGslbServerModel> serverModels;
}
