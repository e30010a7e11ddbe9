// Stand-in for the Meishu ad SDK: a loaded interstitial ad. Showing it reports exposure and close; it draws nothing.
package com.meishu.sdk.core.ad.interstitial;

import com.meishu.sdk.core.loader.InteractionListener;
import com.meishu.sdk.core.s2s.BiddingAd;

public class InterstitialAd extends BiddingAd {
    private InteractionListener listener;

    InterstitialAd(String pid) {
        super(pid);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if (listener != null) {
            listener.onAdExposure();
            listener.onAdClosed();
        }
    }
}
