// Stand-in for the live player SDK: receives the servers found for a preloaded url.
package com.netease.neliveplayer.proxy.gslb;

import java.util.List;

public interface NEGslbResultListener {
    void onResult(List<NEGslbServerModel> serverModels);
}
