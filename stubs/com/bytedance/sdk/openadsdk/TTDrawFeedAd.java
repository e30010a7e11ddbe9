// Stand-in for the ByteDance CSJ (Pangle) ad SDK: a loaded full-screen (draw) feed ad.
package com.bytedance.sdk.openadsdk;

public class TTDrawFeedAd extends TTFeedAd {
    private boolean canInterruptVideoPlay;

    TTDrawFeedAd(AdSlot slot, int index) {
        super(slot, index);
    }

    public void setCanInterruptVideoPlay(boolean can) {
        canInterruptVideoPlay = can;
    }
}
