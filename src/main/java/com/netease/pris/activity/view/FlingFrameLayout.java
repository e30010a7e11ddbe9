/*
 * Frame layout that detects rightward horizontal swipes and reports them to an
 * IRightDirectionListener. Every touch event it intercepts or handles goes to a GestureDetector,
 * whose onFling can fire onRightSwipe. Separately, onInterceptTouchEvent takes the gesture from
 * children once a move goes right past the touch slop with a low vertical-to-horizontal ratio.
 * Touches inside an attached BannerContainerView are left to it unless its first item is selected.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.netease.social.widget.BannerContainerView;

public class FlingFrameLayout extends FrameLayout {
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
    
    private BannerContainerView containerView;

    public FlingFrameLayout(Context context) {
        super(context);
        gestureDetector = null;
        initGesture(context);
    }

    public FlingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = null;
        initGesture(context);
    }
    
    
    public void setContainerView(BannerContainerView containerView) {
        this.containerView = containerView;
    }
    
    private void initGesture(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        
        // Squared once so onFling can compare squared distance without a square root.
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
                
                // Example with a slop of 8: a fling from (10,50) to (110,80) has dx=100 and dy=30.
                // Its squared distance is 10900 > 64 and its ratio is 0.3 < 0.35, so onRightSwipe
                // fires. Any rightward fling past the slop returns true, even when the ratio test
                // fails and no callback is made.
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
        
        // While the banner is not on its first item, touches inside its hit rectangle are never
        // intercepted and skip the position bookkeeping below, which leaves the gesture to the
        // banner.
        if (containerView != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            containerView.getHitRect(hitRect);
            if (!containerView.isFirstItemSelected() 
                    && hitRect.contains(x, y)) return false;
        }
        
        switch(action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
	            downX = lastX = (int)ev.getX();
	            downY = lastY = (int)ev.getY();
	            break;
            // Returning true takes the rest of the gesture away from the child and sends it to
            // onTouchEvent. Example with slop 8: a move of dx=20, dy=5 gives ratio 0.25 and is
            // intercepted, while any move with dx negative never is. When dx is 0 the ratio is
            // infinite or NaN, but the slop test already fails.
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX() - downX;
                float absMoveX = Math.abs(ev.getX() - downX);
                float ratio = Math.abs(ev.getY() - downY) / absMoveX;
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
                if (moveX > 0 && absMoveX > touchSlop && ratio < swipeRatio) 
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
    
    private Rect hitRect = new Rect();
}
