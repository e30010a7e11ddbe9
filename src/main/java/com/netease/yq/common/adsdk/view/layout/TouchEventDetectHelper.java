package com.netease.yq.common.adsdk.view.layout;

import android.view.MotionEvent;

/**
 * Tells a tap from an upward slide in a stream of touch events: a touch that moves up by at least
 * the slide distance is a slide, one that ends within a few pixels of where it began is a tap.
 */
public class TouchEventDetectHelper {
    public interface TouchEventCallback {
        void onTap(MotionEvent event);

        void onSlide(MotionEvent event);

        /** Whether a slide is under way; the callbacks name it either way. */
        default void onSlideStateChanged(boolean sliding) {
            onTouchStateChanged(sliding);
        }

        default void onTouchStateChanged(boolean sliding) {
        }
    }

    private static final int TAP_SLOP_PX = 16;

    private final TouchEventCallback callback;
    private int slideDistancePx;
    private float downX;
    private float downY;
    private boolean sliding;

    public TouchEventDetectHelper(TouchEventCallback callback, int slideDistancePx) {
        this.callback = callback;
        this.slideDistancePx = slideDistancePx;
    }

    public void setSlideDistance(int slideDistancePx) {
        this.slideDistancePx = slideDistancePx;
    }

    /** Returns whether the event belongs to a tap or a slide that was reported. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                boolean nowSliding = downY - event.getY() > TAP_SLOP_PX;
                if (nowSliding != sliding) {
                    sliding = nowSliding;
                    callback.onSlideStateChanged(sliding);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dy = downY - event.getY();
                if (dy >= slideDistancePx) {
                    callback.onSlide(event);
                } else if (Math.abs(dy) <= TAP_SLOP_PX && Math.abs(event.getX() - downX) <= TAP_SLOP_PX) {
                    callback.onTap(event);
                }
                if (sliding) {
                    sliding = false;
                    callback.onSlideStateChanged(false);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    callback.onSlideStateChanged(false);
                }
                return false;
            default:
                return false;
        }
    }
}
