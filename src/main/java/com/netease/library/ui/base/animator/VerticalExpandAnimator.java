package com.netease.library.ui.base.animator;

import android.view.View;

/**
 * Grows the target's layout height from 0 to the given height.
 */
public class VerticalExpandAnimator extends BaseViewAnimator {
    private final int targetHeight;

    public VerticalExpandAnimator(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    @Override
    protected void animateView(final View target) {
        getAnimatorSet().playTogether(VerticalCollapseAnimator.heightAnimator(target, 0, targetHeight));
    }
}
