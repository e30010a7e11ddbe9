package imageloader.integration.glide.animation;

import android.view.View;

import com.bumptech.glide.request.transition.ViewPropertyTransition;

import imageloader.core.animation.IAnimator;

/**
 * 把IAnimator交给Glide的显示动画
 */
public class WrapperAnimator implements ViewPropertyTransition.Animator {
    private final IAnimator animator;

    public WrapperAnimator(IAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void animate(View view) {
        animator.animate(view);
    }
}
