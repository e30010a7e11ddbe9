package com.netease.library.ui.base.animator;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the target from one alpha to another.
 */
public class AlphaAnimator extends BaseViewAnimator {
    private final float from;
    private final float to;

    public AlphaAnimator(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected void animateView(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "alpha", from, to));
    }
}
