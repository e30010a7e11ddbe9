// Stand-in for the Beizi ad SDK: one loaded feed ad, described from its request. Registering its views makes them report
// clicks and reports the show; it draws nothing itself.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedAdResponse {
    private final Context context;
    private final String adUnitId;
    private final List<NativeUnifiedAdListener> listeners;
    private ViewGroup viewContainer;

    NativeUnifiedAdResponse(Context context, String adUnitId, List<NativeUnifiedAdListener> listeners) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listeners = listeners;
    }

    public String getTitle() {
        return "Beizi " + adUnitId;
    }

    public String getDescription() {
        return "Beizi ad of slot " + adUnitId;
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

    public boolean isVideo() {
        return false;
    }

    public View getVideoView() {
        return new FrameLayout(context);
    }

    public ViewGroup getViewContainer() {
        if (viewContainer == null) {
            viewContainer = new FrameLayout(context);
        }
        return viewContainer;
    }

    public void registerViewForInteraction(List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    for (NativeUnifiedAdListener l : listeners) {
                        l.onAdClick();
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (NativeUnifiedAdListener l : listeners) {
                l.onAdShown();
            }
        });
    }
}
