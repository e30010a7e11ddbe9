// Stand-in for the Baidu mobile ad SDK: a splash ad of a slot. load answers onADLoaded and onAdCacheSuccess once the SDK started
// and the slot is named, otherwise onAdFailed("no fill"). Showing it reports present and exposure
// and dismisses after five seconds; it draws nothing.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd extends BiddingAd {
    private final String adPlaceId;
    private final SplashInteractionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, String adPlaceId, RequestParameters params, SplashInteractionListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (BDAdConfig.canFill(adPlaceId)) {
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            } else {
                listener.onAdFailed("no fill");
            }
        });
    }

    /** Drops the pending callbacks. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void show(ViewGroup container) {
        listener.onAdPresent();
        listener.onAdExposed();
        handler.postDelayed(listener::onAdDismissed, 5000);
    }
}
