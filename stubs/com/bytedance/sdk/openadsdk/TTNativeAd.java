// Stand-in for the ByteDance CSJ (Pangle) ad SDK: one loaded native ad, described from its request. Registering its views makes them
// report clicks and reports the show; it draws nothing itself (its ad view is an empty frame).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class TTNativeAd extends BiddingAd {
    /** Image mode of a large picture ad. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final int index;
    private View adView;
    private TTAppDownloadListener downloadListener;

    TTNativeAd(AdSlot slot, int index) {
        super(slot);
        this.index = index;
    }

    public String getTitle() {
        return "CSJ " + slot.getCodeId();
    }

    public String getDescription() {
        return "CSJ ad " + (index + 1) + " of slot " + slot.getCodeId();
    }

    public String getButtonText() {
        return "查看";
    }

    public TTImage getIcon() {
        return new TTImage(0, 0, "");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(), ""));
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public View getAdView() {
        return adView;
    }

    public int getAdViewWidth() {
        return slot.getImgAcceptedWidth();
    }

    public int getAdViewHeight() {
        return slot.getImgAcceptedHeight();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (adView == null) {
            adView = new FrameLayout(container.getContext());
        }
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> listener.onAdClicked(view, this));
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(view -> listener.onAdCreativeClick(view, this));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }

    /** With the views of a shake interaction (they click too) and a dislike view (unused here). */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> shakeViews,
                                           List<View> creativeViews, View dislikeView, AdInteractionListener listener) {
        List<View> clicks = new java.util.ArrayList<>();
        if (clickViews != null) {
            clicks.addAll(clickViews);
        }
        if (shakeViews != null) {
            clicks.addAll(shakeViews);
        }
        registerViewForInteraction(container, clicks, creativeViews, listener);
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
        listener.onIdle();
    }

    public void destroy() {
        adView = null;
        downloadListener = null;
    }
}
