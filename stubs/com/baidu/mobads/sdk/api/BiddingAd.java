// Stand-in for the Baidu mobile ad SDK: what every loaded ad shares: the bid's outcome.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

abstract class BiddingAd {
    final Map<String, Object> bidResult = new HashMap<>();

    public String getECPMLevel() {
        return "";
    }

    public void biddingSuccess(Map<String, Object> info, Object listener) {
        bidResult.put("win", info);
    }

    public void biddingFail(Map<String, Object> info, Object listener) {
        bidResult.put("loss", info);
    }
}
