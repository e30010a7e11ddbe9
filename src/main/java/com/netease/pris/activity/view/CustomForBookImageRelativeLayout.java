/*
 * Watches touches passing through a RelativeLayout and reports single and double taps to an
 * OnTapListener without taking the events from its children. onInterceptTouchEvent feeds each
 * event to a GestureDetector and still returns the superclass result, and every gesture callback
 * returns false.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomForBookImageRelativeLayout extends RelativeLayout {
    OnTapListener tapListener;

    public CustomForBookImageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onDoubleTap();
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onSingleTap();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return false;
        }


    };

    GestureDetector gestureDetector;

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnTapListener {
        void onDoubleTap();

        void onSingleTap();
    }
}
