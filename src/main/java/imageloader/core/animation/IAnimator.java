package imageloader.core.animation;

import android.view.View;

/**
 * 图片显示到View时执行的动画
 */
public interface IAnimator {
    void animate(View view);
}
