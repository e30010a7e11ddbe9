// Stand-in for the Beizi ad SDK: an interstitial ad of a slot. loadAd answers onAdLoaded once the SDK started and the slot
// is named, otherwise onAdFailed ("no fill", 9999). Showing it reports the show and the close; it
// draws nothing.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd extends BiddingAd {
    private final InterstitialAdListener listener;

    public InterstitialAd(Context context, String adUnitId, InterstitialAdListener listener) {
        super(adUnitId);
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canFill(adUnitId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailed(NO_FILL);
            }
        });
    }

    public void showAd(Activity activity) {
        listener.onAdShown();
        listener.onAdClosed();
    }
}
