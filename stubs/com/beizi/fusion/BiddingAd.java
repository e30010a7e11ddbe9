// Stand-in for the Beizi ad SDK: what every loaded ad shares: its slot, its price, its material and the bid's outcome.
package com.beizi.fusion;

import java.util.HashMap;
import java.util.Map;

abstract class BiddingAd {
    static final int NO_FILL = 9999;

    static boolean canFill(String adUnitId) {
        return BeiZis.canFill(adUnitId);
    }

    final String adUnitId;
    final Map<String, Object> bidResult = new HashMap<>();

    BiddingAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getECPM() {
        return -1;
    }

    /** The material of the ad, as JSON. */
    public String getCustomExtraJsonData() {
        return "{\"adUnitId\":\"" + adUnitId + "\"}";
    }

    public void sendWinNotificationWithInfo(Map<String, ?> info) {
        bidResult.put("win", info);
    }

    public void sendLossNotificationWithInfo(Map<String, ?> info) {
        bidResult.put("loss", info);
    }
}
