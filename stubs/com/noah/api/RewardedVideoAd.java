// Stand-in for the Huichuan (Noah) ad SDK: a reward video ad of a slot. Once the SDK started and
// the slot is named, getAd answers onAdLoaded with an ad built from the request; otherwise
// onAdError ("no fill", 1001). Showing it reports show, reward and close; it plays nothing.
package com.noah.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd extends BiddingAd {
    public interface AdListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onAdError(AdError error);

        void onAdShown(RewardedVideoAd ad);

        void onAdClicked(RewardedVideoAd ad);

        void onRewarded(RewardedVideoAd ad);

        void onAdClosed(RewardedVideoAd ad);
    }

    private final AdListener listener;

    RewardedVideoAd(String slotKey, AdListener listener) {
        super(slotKey);
        this.listener = listener;
    }

    public static void getAd(Context context, String slotKey, RequestInfo info, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (NativeAd.canFillSlot(slotKey)) {
                listener.onAdLoaded(new RewardedVideoAd(slotKey, listener));
            } else {
                listener.onAdError(new AdError(NO_FILL, "no fill"));
            }
        });
    }

    public void show(Activity activity) {
        listener.onAdShown(this);
        listener.onRewarded(this);
        listener.onAdClosed(this);
    }
}
