// Stand-in for the Kuaishou ad SDK: a loaded splash ad. Its view reports the show start when attached, a click when tapped;
// it draws nothing and ends after five seconds.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class KsSplashScreenAd extends KsAd {
    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd(KsScene scene) {
        super(scene);
    }

    /** A loaded splash ad can be shown. */
    public boolean isAdEnable() {
        return true;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        FrameLayout view = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                listener.onAdShowStart();
                handler.postDelayed(listener::onAdShowEnd, 5000);
            }
        };
        view.setOnClickListener(v -> listener.onAdClicked());
        return view;
    }
}
