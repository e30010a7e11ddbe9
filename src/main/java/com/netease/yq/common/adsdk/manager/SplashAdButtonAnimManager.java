package com.netease.yq.common.adsdk.manager;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * Plays the looping animation behind a splash ad's button, on the Lottie view the ad's layout
 * holds.
 */
public class SplashAdButtonAnimManager {
    private final LottieAnimationView view;

    public SplashAdButtonAnimManager(LottieAnimationView view) {
        this.view = view;
    }

    public void start() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setRepeatCount(LottieDrawable.INFINITE);
        view.playAnimation();
    }

    public void startAnim() {
        start();
    }
}
