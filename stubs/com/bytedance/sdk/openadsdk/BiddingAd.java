// Stand-in for the ByteDance CSJ (Pangle) ad SDK: what every loaded ad shares: the slot it came from and the bid's outcome.
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;

abstract class BiddingAd implements TTClientBidding {
    final AdSlot slot;
    final Map<String, Object> mediaExtraInfo = new HashMap<>();

    BiddingAd(AdSlot slot) {
        this.slot = slot;
        mediaExtraInfo.put("slot_id", slot.getCodeId());
        mediaExtraInfo.put("request_id", slot.getCodeId() + "-" + System.identityHashCode(this));
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    @Override
    public void win(Double price) {
        mediaExtraInfo.put("win_price", price);
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
        mediaExtraInfo.put("loss_price", price);
        mediaExtraInfo.put("loss_reason", reason);
    }
}
