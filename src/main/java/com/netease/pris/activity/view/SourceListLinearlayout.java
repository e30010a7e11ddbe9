/*
 * Detects a mostly horizontal rightward fling over this LinearLayout and reports it to an
 * IRightDirectionListener. onInterceptTouchEvent passes every event to a GestureDetector and takes
 * the gesture from the children once horizontal movement passes the touch slop. onTouchEvent then
 * keeps feeding the detector, whose onFling calls onRightSwipe. release() drops the detector and
 * the listener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SourceListLinearlayout extends LinearLayout {
    private Context context;

    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private int touchSlop;
    private int touchSlopSquare;
    /**
     * Largest allowed vertical-to-horizontal ratio. Example: dx 100 with dy 30 gives 0.3 and
     * passes; dy 40 gives 0.4 and fails.
     */
    private final float swipeRatioLimit = 0.35f;
    private IRightDirectionListener rightDirectionListener;
    boolean intercepting;

    public interface IRightDirectionListener {
        void onRightSwipe();
    }

    public SourceListLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        intercepting = false;
        init(context);
    }

    public SourceListLinearlayout(Context context) {
        super(context);
        intercepting = false;
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private GestureDetector gestureDetector = null;

    private void init(final Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // Kept squared so onFling can compare the squared fling distance without a square root.
        touchSlopSquare = touchSlop * touchSlop;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float sx = e1.getX();
                float sy = e1.getY();
                float ex = e2.getX();
                float ey = e2.getY();
                float dx = ex - sx;
                float dy = ey - sy;
                boolean result = false;
                // Example: slop 16 gives 256. A fling with dx 20 and dy 5 gives 425, which is more
                // than 256, and dx is positive, so the ratio 0.25 fires onRightSwipe. A steeper
                // rightward fling still returns true but does not call the listener; leftward
                // flings return false.
                if (dx * dx + dy * dy > touchSlopSquare && dx > 0) {
                    float distance = Math.abs(dy);
                    float length = Math.abs(dx);
                    if (distance / length < swipeRatioLimit && rightDirectionListener != null) {
                        rightDirectionListener.onRightSwipe();
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();

        if (gestureDetector != null) {
            // The detector sees events before interception, so it already has the down event that
            // onFling later receives as e1.
            gestureDetector.onTouchEvent(ev);
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = (int) ev.getX();
                lastY = downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not from the last move, and use
                // absolute values, so a leftward drag is intercepted as well.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                //水平移动超过触摸阈值时拦截
                if (dx > touchSlop && dy / dx < swipeRatioLimit) {
                    result = true;
                    intercepting = true;
                } else {
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        // Without a detector, after release(), touches fall back to LinearLayout; interception of
        // horizontal moves still happens, but no swipe is reported.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setRightDirectionListener(IRightDirectionListener mRightDirectionListener) {
        this.rightDirectionListener = mRightDirectionListener;
    }

    public void release() {
        rightDirectionListener = null;
        gestureDetector = null;
    }
}
