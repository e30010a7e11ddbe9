/*
 * Linear layout that detects horizontal swipes through a GestureDetector fed every event it
 * intercepts or handles. onInterceptTouchEvent takes the gesture from children once a move in
 * either horizontal direction passes the touch slop with a low vertical-to-horizontal ratio.
 * onFling reports only rightward flings to the IRightDirectionListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class FlingLinearLayout extends LinearLayout {
    // 最小移动判断阈值，超过该阈值才进行处理
    private int touchSlop;
    private int touchSlopSquare;
    
    
    // 上下文，初始化时保存该值
    private Context context;
    
    
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    // 判定移动是左右还是上下
    private final float swipeRatio = 0.35f;
    
    private IRightDirectionListener rightDirectionListener;
    
    
    
    
    boolean swiping = false;
    
    private GestureDetector gestureDetector;
    

    public FlingLinearLayout(Context context) {
        super(context);
        gestureDetector = null;
        initGesture(context);
    }

    public FlingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = null;
        initGesture(context);
    }
    
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    private void initGesture(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        
        // Squared once so onFling can compare against squared distance without a square root.
        touchSlopSquare = touchSlop * touchSlop;
        
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, 
                    float velocityx, float velocityy) {
                
                float motionX = motionevent.getX();
                float motionY = motionevent.getY();
                float x = motionevent1.getX();
                float y = motionevent1.getY();
                float xSpan = x - motionX;
                float ySpan = y - motionY;
                
                // Example with slop 8: dx=100, dy=30 gives ratio 0.3 and calls onRightSwipe.
                // dx=100, dy=40 gives 0.4, so no callback is made, but the fling still returns
                // true because it moved right past the slop. Leftward flings return false.
                if (xSpan * xSpan + ySpan * ySpan > touchSlopSquare && xSpan > 0) {
                    //右滑
                    float ratio = Math.abs(ySpan) / Math.abs(xSpan);
                    if (ratio < swipeRatio) {
                        if (rightDirectionListener != null) {
                            rightDirectionListener.onRightSwipe();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }
    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        
        
        switch(action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
	            downX = lastX = (int)ev.getX();
	            downY = lastY = (int)ev.getY();
	            break;
            // absMoveX accepts both directions. With slop 8, dx=-20, dy=5 has ratio 0.25 and is
            // intercepted, yet onFling reports nothing for that leftward motion. Returning true
            // sends the rest of the gesture to onTouchEvent. A zero dx gives an infinite or NaN
            // ratio, but the slop test already fails.
            case MotionEvent.ACTION_MOVE:
                float absMoveX = Math.abs(ev.getX() - downX);
                float ratio = Math.abs(ev.getY() - downY) / absMoveX;
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
                if (absMoveX > touchSlop && ratio < swipeRatio) 
                {
                    swiping = true;
                    return true;
                } else 
                {
                    swiping = false;
                }
            // A move that is not intercepted falls through to here without a break and only
            // refreshes the last position.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
                break;
	        default:
        }
        
        return false;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
        
    }
    
    public void setRightDirectionListener(IRightDirectionListener listener) {
        rightDirectionListener = listener;
    }
    
}
