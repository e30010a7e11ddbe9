// Stand-in for the Octopus ad SDK: what every loaded ad shares: its slot, its price and the bid's outcome.
package com.octopus.ad;

import java.util.HashMap;
import java.util.Map;

abstract class BiddingAd implements IBidding {
    final String adId;
    final Map<String, Object> mediaExtraInfo = new HashMap<>();

    BiddingAd(String adId) {
        this.adId = adId;
        mediaExtraInfo.put("ad_id", adId);
    }

    public int getPrice() {
        return 0;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /** Whether clicks open the landing page in the system browser. */
    public void openAdInNativeBrowser(boolean open) {
        mediaExtraInfo.put("native_browser", open);
    }

    @Override
    public void sendWinNotice(int price) {
        mediaExtraInfo.put("win_price", price);
    }

    @Override
    public void sendLossNotice(int price, String reason, String winBidder) {
        mediaExtraInfo.put("loss_price", price);
        mediaExtraInfo.put("loss_reason", reason);
    }
}
