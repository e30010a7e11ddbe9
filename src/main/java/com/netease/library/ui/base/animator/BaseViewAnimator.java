/*
 * Base for view animations built on one AnimatorSet per instance. animate resets the target's
 * transform properties, then calls the subclass's animateView to fill the set. start applies a
 * stored positive duration and starts the set. Interpolator and listeners go straight onto the set
 * as soon as they are passed.
 */
package com.netease.library.ui.base.animator;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class BaseViewAnimator {
    private AnimatorSet animatorSet;
    private long duration;

    public BaseViewAnimator() {
        this.animatorSet = new AnimatorSet();
    }

    protected abstract void animateView(View target);

    public BaseViewAnimator animate(View target) {
        // Resetting first makes the subclass animation start from an untransformed, fully opaque
        // view.
        reset(target);
        animateView(target);
        return this;
    }

    public void reset(View target) {
        target.setAlpha(1);
        target.setScaleX(1);
        target.setScaleY(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationX(0);
        target.setRotationY(0);
        // The pivot goes to the centre of the measured size; for example, 200 by 100 px gives a
        // pivot of (100, 50), and an unmeasured view gets (0, 0).
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);
    }

    public void start() {
        // Duration is only stored by setDuration and applied here, so a value of 0 or less keeps
        // the set's default.
        if (duration > 0) {
            animatorSet.setDuration(duration);
        }
        animatorSet.start();
    }

    public BaseViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public BaseViewAnimator addListener(AnimatorListenerAdapter listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
}
