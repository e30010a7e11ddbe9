/*
 * Collects an optional duration, interpolator and listener in builder style and applies them to a
 * BaseViewAnimator on start. The animator first resets the target and builds its animation. It
 * then receives only the settings that were given, and finally starts.
 */
package com.netease.library.ui.base.animator;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimatorWrapper {

    private long duration;
    private Interpolator interpolator;
    private AnimatorListenerAdapter listener;
    private BaseViewAnimator animator;
    private View target;

    public AnimatorWrapper(BaseViewAnimator animator) {
        this.animator = animator;
    }

    public AnimatorWrapper setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorWrapper setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimatorWrapper setListener(AnimatorListenerAdapter listener) {
        this.listener = listener;
        return this;
    }

    public void start(View target) {
        this.target = target;
        applyConfig();
    }

    private BaseViewAnimator applyConfig() {
        // animate runs before the setters, so the target is reset and the subclass animation
        // exists before duration, interpolator and listener are applied.
        animator.animate(target);
        // The default duration of 0 leaves the animator's own duration in place.
        if (duration > 0) {
            animator.setDuration(duration);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }
}
