// Stand-in for the Octopus ad SDK: an interstitial ad of a slot. loadAd answers onAdLoaded and onAdCacheLoaded once the SDK
// started and the slot is named, otherwise onAdFailedToLoad ("no fill", 80000). Showing it reports
// the show and the close; it draws nothing.
package com.octopus.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd extends BiddingAd {
    private final InterstitialAdListener listener;

    public InterstitialAd(Context context, String adId, InterstitialAdListener listener) {
        super(adId);
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Octopus.canFill(adId)) {
                listener.onAdLoaded();
                listener.onAdCacheLoaded(true);
            } else {
                listener.onAdFailedToLoad(NativeAd.NO_FILL);
            }
        });
    }

    public void showAd(Activity activity) {
        listener.onAdShown();
        listener.onAdClosed();
    }
}
