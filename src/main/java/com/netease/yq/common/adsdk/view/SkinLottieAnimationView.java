package com.netease.yq.common.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class SkinLottieAnimationView extends LottieAnimationView {
    public SkinLottieAnimationView(Context context, AttributeSet attrs) {
        super( context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    public void playAnimation() {
        // Exceptions from the parent's playAnimation() are swallowed, so callers get no error.
        try {
            super.playAnimation();
        } catch (Exception e) {

        }
    }
}
