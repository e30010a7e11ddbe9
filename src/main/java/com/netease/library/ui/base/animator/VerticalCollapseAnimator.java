package com.netease.library.ui.base.animator;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks the target's layout height from the given height to 0.
 */
public class VerticalCollapseAnimator extends BaseViewAnimator {
    private final int height;

    public VerticalCollapseAnimator(int height) {
        this.height = height;
    }

    @Override
    protected void animateView(View target) {
        getAnimatorSet().playTogether(heightAnimator(target, height, 0));
    }

    static ValueAnimator heightAnimator(final View target, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                target.setLayoutParams(params);
            }
        });
        return animator;
    }
}
