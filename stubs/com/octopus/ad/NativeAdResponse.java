// Stand-in for the Octopus ad SDK: one loaded native ad, described from its request. Binding its views makes them report
// clicks and reports the exposure; it draws nothing itself (its native view is an empty frame).
package com.octopus.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.octopus.ad.internal.nativead.NativeAdEventListener;

import java.util.Collections;
import java.util.List;

public class NativeAdResponse extends BiddingAd {
    private final Context context;
    private NativeAdEventListener eventListener;
    private View nativeView;

    NativeAdResponse(Context context, String adId) {
        super(adId);
        this.context = context;
    }

    public String getTitle() {
        return "Octopus " + adId;
    }

    public String getDescription() {
        return "Octopus ad of slot " + adId;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public List<String> getMultiPicUrls() {
        return Collections.emptyList();
    }

    public String getVideoUrl() {
        return null;
    }

    public List<String> getVideoUrls() {
        return Collections.emptyList();
    }

    public View getNativeView() {
        if (nativeView == null) {
            nativeView = new FrameLayout(context);
            nativeView.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onAdClick();
                }
            });
            exposeLater();
        }
        return nativeView;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.eventListener = listener;
    }

    public void bindUnifiedView(ViewGroup container, List<View> clickViews, NativeAdEventListener listener) {
        this.eventListener = listener;
        registerViewForInteraction(clickViews);
        exposeLater();
    }

    public void registerViewForInteraction(List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (eventListener != null) {
                        eventListener.onAdClick();
                    }
                });
            }
        }
    }

    private void exposeLater() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
    }

    public void destroy() {
        eventListener = null;
        nativeView = null;
    }
}
