// Stand-in for the Huichuan (Noah) ad SDK: a loaded reward video ad of a slot.
package com.noah.api;

public class RewardedVideoAd extends BiddingAd {
    RewardedVideoAd(String slotKey) {
        super(slotKey);
    }
}
