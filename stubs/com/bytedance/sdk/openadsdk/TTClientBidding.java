// Stand-in for the ByteDance CSJ (Pangle) ad SDK: an ad whose price the app bids; its media extra info describes it.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTClientBidding {
    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
