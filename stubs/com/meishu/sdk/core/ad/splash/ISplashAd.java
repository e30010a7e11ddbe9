// Stand-in for the Meishu ad SDK: a loaded splash ad. Showing it reports exposure, ticks for five seconds and closes; it
// draws nothing.
package com.meishu.sdk.core.ad.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.meishu.sdk.core.loader.InteractionListener;
import com.meishu.sdk.core.s2s.BiddingAd;

public class ISplashAd<T> extends BiddingAd {
    private InteractionListener listener;

    ISplashAd(String pid) {
        super(pid);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (listener == null) {
            return;
        }
        listener.onAdExposure();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        }, 5000);
    }
}
