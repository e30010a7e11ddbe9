// Stand-in for the Baidu mobile ad SDK: one loaded native ad, described from its request. Registering its views makes them
// report clicks and reports the exposure; it draws nothing itself.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

public class NativeResponse extends BiddingAd {
    public enum MaterialType {
        NORMAL,
        VIDEO,
        HTML
    }

    public interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdUnionClick();
    }

    private final Context context;
    private final String adPlaceId;
    private final int index;

    NativeResponse(Context context, String adPlaceId, int index) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.index = index;
    }

    public String getTitle() {
        return "Baidu " + adPlaceId;
    }

    public String getDesc() {
        return "Baidu ad " + (index + 1) + " of slot " + adPlaceId;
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

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    public WebView getWebView() {
        return new WebView(context);
    }

    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> listener.onAdClick());
            }
        }
        new Handler(Looper.getMainLooper()).post(listener::onADExposed);
    }
}
