// Stand-in for the ByteDance CSJ (Pangle) ad SDK: a loaded template-rendered ad.
package com.bytedance.sdk.openadsdk;

public class TTNativeExpressAd extends BiddingAd {
    TTNativeExpressAd(AdSlot slot) {
        super(slot);
    }
}
