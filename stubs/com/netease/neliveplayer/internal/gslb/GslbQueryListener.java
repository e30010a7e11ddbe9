// Stand-in for the live player SDK: receives the servers found for a url.
package com.netease.neliveplayer.internal.gslb;

public interface GslbQueryListener {
    void onResult(GslbQueryResult result);
}
