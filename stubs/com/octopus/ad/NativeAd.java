// Stand-in for the Octopus ad SDK: loads a native ad of a slot. Once the SDK started and the slot is named, loadAd answers
// with an ad built from the request; otherwise with "no fill" (80000). Answers come on the main
// thread.
package com.octopus.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd extends BiddingAd {
    static final int NO_FILL = 80000;

    private final Context context;
    private final NativeAdListener listener;

    public NativeAd(Context context, String adId, NativeAdListener listener) {
        super(adId);
        this.context = context;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Octopus.canFill(adId)) {
                listener.onAdLoaded(new NativeAdResponse(context, adId));
            } else {
                listener.onAdFailed(NO_FILL);
            }
        });
    }
}
