// Stand-in for the Kuaishou ad SDK: a loaded interstitial ad.
package com.kwad.sdk.api;

public class KsInterstitialAd extends KsAd {
    KsInterstitialAd(KsScene scene) {
        super(scene);
    }
}
