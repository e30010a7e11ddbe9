// Stand-in for the Baidu mobile ad SDK: a loaded template interstitial ad.
package com.baidu.mobads.sdk.api;

public class ExpressInterstitialAd extends BiddingAd {
}
