// Stand-in for the Huichuan (Noah) ad SDK: what every loaded ad shares: its slot, its price and the bid's outcome.
package com.noah.api;

abstract class BiddingAd {
    static final int NO_FILL = 1001;

    final String slotKey;
    int winPrice;
    int lossPrice;

    BiddingAd(String slotKey) {
        this.slotKey = slotKey;
    }

    public double getPrice() {
        return 0;
    }

    public void sendWinNotification(int secondPrice) {
        winPrice = secondPrice;
    }

    public void sendLossNotification(int winnerPrice, int reason) {
        lossPrice = winnerPrice;
    }
}
