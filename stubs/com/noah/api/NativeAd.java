// Stand-in for the Huichuan (Noah) ad SDK: loads native ads of a slot. Once the SDK started and the slot is named, getAd answers
// onAdLoaded with an ad built from the request; otherwise onAdError ("no fill", 1001). Registering
// an ad's views makes them report clicks and reports the show; it draws nothing itself.
package com.noah.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class NativeAd extends BiddingAd {
    public interface AdListener {
        void onAdLoaded(List<NativeAd> ads);

        void onAdError(AdError error);

        void onAdShown(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onAdClosed(NativeAd ad);

        void onAdEvent(NativeAd ad, int event, Object extInfo);

        void onDownloadStatusChanged(NativeAd ad, int status);
    }

    /** What the ad shows. */
    public static class NativeAssets {
        private final String description;

        NativeAssets(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private AdListener listener;

    NativeAd(String slotKey, AdListener listener) {
        super(slotKey);
        this.listener = listener;
    }

    public static void getAd(Context context, String slotKey, RequestInfo info, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canFillSlot(slotKey)) {
                listener.onAdLoaded(Collections.singletonList(new NativeAd(slotKey, listener)));
            } else {
                listener.onAdError(new AdError(NO_FILL, "no fill"));
            }
        });
    }

    static boolean canFillSlot(String slotKey) {
        return NoahSdk.canFill(slotKey);
    }

    public NativeAssets getAdAssets() {
        return new NativeAssets("Huichuan ad of slot " + slotKey);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void registerTargetForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                             View closeView) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onAdClicked(this);
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdShown(this);
            }
        });
    }
}
