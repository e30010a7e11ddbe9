// Stand-in for the Beizi ad SDK: a splash ad of a slot. loadAd answers onAdLoaded once the SDK started and the slot is
// named, otherwise onAdFailedToLoad ("no fill", 9999). Showing it reports the show, ticks for five
// seconds and closes; it draws nothing.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class SplashAd extends BiddingAd {
    private static final long SHOW_MILLIS = 5000;

    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> spaceParam;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, int totalTime) {
        super(adUnitId);
        this.listener = listener;
    }

    public void setSpaceParam(Map<String, Object> param) {
        spaceParam = param;
    }

    public void loadAd(int widthDp, int heightDp) {
        handler.post(() -> {
            if (canFill(adUnitId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public void show(ViewGroup container) {
        listener.onAdShown();
        for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
            final long millisUntilFinished = left;
            handler.postDelayed(() -> listener.onAdTick(millisUntilFinished), SHOW_MILLIS - left);
        }
        handler.postDelayed(listener::onAdClosed, SHOW_MILLIS);
    }

    public void cancel(Context context) {
        handler.removeCallbacksAndMessages(null);
    }
}
