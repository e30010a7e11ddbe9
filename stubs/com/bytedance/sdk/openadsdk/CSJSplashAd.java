// Stand-in for the ByteDance CSJ (Pangle) ad SDK: a loaded splash ad. Showing its view reports the show, and a click on the view reports
// the click and closes it; it draws nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class CSJSplashAd extends BiddingAd {
    /** Close types. */
    public static final int CLOSE_CLICK_SKIP = 1;
    public static final int CLOSE_CLICK_JUMP = 2;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final View splashView;
    private SplashAdListener splashAdListener;
    private TTAppDownloadListener downloadListener;

    CSJSplashAd(Context context, AdSlot slot) {
        super(slot);
        splashView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdShow(CSJSplashAd.this);
                }
            }
        };
        splashView.setOnClickListener(v -> {
            if (splashAdListener != null) {
                splashAdListener.onSplashAdClick(this);
                splashAdListener.onSplashAdClose(this, CLOSE_CLICK_JUMP);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
