// Stand-in for the Kuaishou ad SDK: one loaded native ad, described from its request. Registering its views makes them
// report clicks and reports the show; it draws nothing itself.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KsNativeAd extends KsAd {
    /** Material types. */
    public static final int MATERIAL_TYPE_VIDEO = 1;
    public static final int MATERIAL_TYPE_SINGLE_IMAGE = 2;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    KsNativeAd(KsScene scene) {
        super(scene);
    }

    public String getAdDescription() {
        return "Kuaishou ad of slot " + scene.getPosId();
    }

    public String getAppIconUrl() {
        return "";
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(""));
    }

    public int getMaterialType() {
        return MATERIAL_TYPE_SINGLE_IMAGE;
    }

    public String getVideoUrl() {
        return null;
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return new FrameLayout(context);
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                           AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> listener.onAdClicked(view, this));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }

    /** The click views keyed to their click type. */
    public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews,
                                           AdInteractionListener listener) {
        registerViewForInteraction(activity, container,
                clickViews == null ? null : new java.util.ArrayList<>(clickViews.keySet()), listener);
    }
}
