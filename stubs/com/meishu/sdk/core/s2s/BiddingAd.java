// Stand-in for the Meishu ad SDK: what every loaded ad shares: its material and the bid's outcome.
package com.meishu.sdk.core.s2s;

import java.util.HashMap;
import java.util.Map;

public abstract class BiddingAd implements ISBidding {
    protected final String pid;
    private final AdData data;
    private final Map<String, Object> bidResult = new HashMap<>();

    protected BiddingAd(String pid) {
        this.pid = pid;
        this.data = new AdData(new MsAdInfo(pid));
    }

    @Override
    public AdData getData() {
        return data;
    }

    @Override
    public void sendWinNotification(Map<String, Object> info) {
        bidResult.put("win", info);
    }

    @Override
    public void sendLossNotification(Map<String, Object> info) {
        bidResult.put("loss", info);
    }
}
