// Stand-in for the Baidu mobile ad SDK: an interstitial ad of a slot. load answers onADLoaded
// once the SDK started and the slot is named, otherwise onNoAd ("no fill"). Showing it reports
// exposure and close; it draws nothing.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ExpressInterstitialAd extends BiddingAd {
    public interface InterstitialAdListener {
        void onADLoaded();

        void onNoAd(int code, String message);

        void onADExposed();

        void onAdClick();

        void onAdClose();
    }

    private final String adPlaceId;
    private InterstitialAdListener listener;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (BDAdConfig.canFill(adPlaceId)) {
                listener.onADLoaded();
            } else {
                listener.onNoAd(3040001, "no fill");
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onADExposed();
            listener.onAdClose();
        }
    }
}
