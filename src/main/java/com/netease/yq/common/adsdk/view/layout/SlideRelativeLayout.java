package com.netease.yq.common.adsdk.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The root of a splash ad that can be slid up: while sliding is on, its touches go to a
 * {@link TouchEventDetectHelper} (taps and upward slides reach the callback) instead of its
 * children. It clips its content to rounded corners when a radius is set.
 */
public class SlideRelativeLayout extends RelativeLayout {
    private final TouchEventDetectHelper detector;
    private TouchEventDetectHelper.TouchEventCallback callback;
    private boolean enableSlide;
    private float cornerRadius;
    private final Path clip = new Path();

    public SlideRelativeLayout(Context context) {
        this(context, null);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new TouchEventDetectHelper(new TouchEventDetectHelper.TouchEventCallback() {
            @Override
            public void onTap(MotionEvent event) {
                if (callback != null) {
                    callback.onTap(event);
                }
            }

            @Override
            public void onSlide(MotionEvent event) {
                if (callback != null) {
                    callback.onSlide(event);
                }
            }

            @Override
            public void onSlideStateChanged(boolean sliding) {
                if (callback != null) {
                    callback.onSlideStateChanged(sliding);
                }
            }
        }, (int) (100 * context.getResources().getDisplayMetrics().density));
    }

    public void setEnableSlide(boolean enable) {
        this.enableSlide = enable;
    }

    public void setSlideDistance(int distancePx) {
        detector.setSlideDistance(distancePx);
    }

    public void setTouchEventCallback(TouchEventDetectHelper.TouchEventCallback callback) {
        this.callback = callback;
    }

    public void setCornerRadius(float radiusPx) {
        this.cornerRadius = radiusPx;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableSlide || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableSlide ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
