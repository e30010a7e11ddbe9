// Stand-in for the Beizi ad SDK: events of an interstitial ad.
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();

    void onAdClosed();
}
