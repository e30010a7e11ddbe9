package com.netease.yq.common.adsdk.ad.document;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The press animation of a clicked ad: the view shrinks a little, then springs back.
 */
public class ContentViewFactory {
    static final long PRESS_MILLIS = 100;
    static final float PRESSED_SCALE = 0.95f;

    public static Animation createInAnimation() {
        ScaleAnimation in = new ScaleAnimation(1f, PRESSED_SCALE, 1f, PRESSED_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(PRESS_MILLIS);
        in.setFillAfter(true);
        return in;
    }

    public static Animation createOutAnimation() {
        ScaleAnimation out = new ScaleAnimation(PRESSED_SCALE, 1f, PRESSED_SCALE, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(PRESS_MILLIS);
        return out;
    }
}
