// Stand-in for the Octopus ad SDK: the bid's outcome, told to the SDK.
package com.octopus.ad;

public interface IBidding {
    void sendWinNotice(int price);

    void sendLossNotice(int price, String reason, String winBidder);
}
