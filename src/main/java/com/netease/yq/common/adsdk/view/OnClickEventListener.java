/*
 * A touch listener that records the raw screen coordinates of each press and release, then passes
 * the event on to the tap detection in its parent. Double taps are reported as not handled.
 * Subclasses implement single-tap handling and can read the stored coordinates, and the setters
 * let callers overwrite them.
 */
package com.netease.yq.common.adsdk.view;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnClickEventListener extends OnDoubleClickListener {
    protected float downX, downY, upX, upY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                break;
        }
        return super.onTouch(v, event);
    }

    @Override
    public boolean onDoubleTap2(View view, MotionEvent e) {
        return false;
    }


    public void setDownX(float downX) {
        this.downX = downX;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public void setUpX(float upX) {
        this.upX = upX;
    }

    public void setUpY(float upY) {
        this.upY = upY;
    }
}
