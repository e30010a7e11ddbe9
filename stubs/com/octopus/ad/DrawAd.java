// Stand-in for the Octopus ad SDK: loads a draw (full-screen feed) ad of a slot, answered like a native ad.
package com.octopus.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DrawAd extends BiddingAd {
    private final Context context;
    private final DrawAdListener listener;

    public DrawAd(Context context, String adId, DrawAdListener listener) {
        super(adId);
        this.context = context;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Octopus.canFill(adId)) {
                listener.onAdLoaded(new NativeAdResponse(context, adId));
            } else {
                listener.onAdFailed(NativeAd.NO_FILL);
            }
        });
    }
}
