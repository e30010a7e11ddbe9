// Stand-in for the Octopus ad SDK: a splash ad of a slot. loadAd, once the SDK started and the slot is named,
// answers onAdLoaded and onAdCacheLoaded, otherwise onAdFailedToLoad ("no fill", 80000). Showing
// it reports the show, ticks for five seconds and closes; it draws nothing.
package com.octopus.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd extends BiddingAd {
    private static final long SHOW_MILLIS = 5000;

    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public SplashAd(Context context, String adId, ViewGroup container, SplashAdListener listener) {
        super(adId);
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (Octopus.canFill(adId)) {
                loaded = true;
                listener.onAdLoaded();
                listener.onAdCacheLoaded(true);
            } else {
                listener.onAdFailedToLoad(NativeAd.NO_FILL);
            }
        });
    }

    public boolean isValid() {
        return loaded;
    }

    public void showAd(ViewGroup container) {
        listener.onAdShown();
        for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
            final long millisUntilFinished = left;
            handler.postDelayed(() -> listener.onAdTick(millisUntilFinished), SHOW_MILLIS - left);
        }
        handler.postDelayed(listener::onAdClosed, SHOW_MILLIS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }
}
