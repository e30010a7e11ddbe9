/*
 * A Lottie animation view whose visibility-change handling ignores any exception thrown by the
 * parent implementation. init is an empty hook that both constructors call.
 */
package com.netease.yq.common.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

public class FixedLottieAnimationView extends LottieAnimationView {
    public FixedLottieAnimationView(Context context) {
        super(context);
        init();
    }

    public FixedLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Exceptions are swallowed without logging, so a visibility change never passes an error
        // from the parent to the caller.
        try {
            super.onVisibilityChanged(changedView, visibility);
        } catch (Exception e) {

        }
    }
}
