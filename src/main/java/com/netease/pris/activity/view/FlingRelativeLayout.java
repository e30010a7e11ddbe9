/*
 * Turns quick horizontal swipes into left or right callbacks while letting other touches reach the
 * child views. onInterceptTouchEvent takes over a touch once it has moved past the touch slop at a
 * shallow angle from the down point; after that, onTouchEvent gets the rest of the gesture. Both
 * methods feed the same GestureDetector, whose onFling applies the same slop and angle test and
 * then calls one of the two listeners. Guard views set through setGuardViews, and a pair of target
 * views, mark areas where interception is skipped.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 功能:&拦截横向滑动的 touch 事件，并把左右滑动方向通知监听者
 */

public class FlingRelativeLayout extends RelativeLayout {

    /** * 滑动产生的最小距离 */
    private int                            touchSlop , touchSlopSquared ;

    /** * 横向滑动的角度范围 */
    private final float                        swipeRatio = 0.35f ;

    /** * 滑动方向的监听者 */
    private IRelativeLeftDirectionListener  leftListener ;
    private IRelativeRightDirectionListener rightListener;;

    /** * 上次滑动的点坐标 */
    private int lastY , lastX;
    /** * 按下的点坐标 */
    private int downX , downY;

    /** * 是否正在拦截横向滑动 */
    boolean intercepting = false;
    /**
     * Reused for every hit test, so no Rect is allocated per touch event.
     */
    Rect    hitRect      = new Rect();

    /**
     * Set together by setGuardViews. While gateView is visible, touches inside hitView are never
     * taken over by this layout.
     */
    private View   hitView, gateView ;
    private Context            context ;
    private GestureDetector    gestureDetector  = null;

    public FlingRelativeLayout(Context context) {
        super(context);
        initTouch(context);
    }
    
    public FlingRelativeLayout (Context context , AttributeSet attrs , int defStyle) {
        super(context , attrs , defStyle);
        initTouch(context) ;
    }
    
    public FlingRelativeLayout (Context context , AttributeSet attrs) {
        super(context , attrs) ;
        initTouch(context) ;
    }

    /**
     * Every constructor calls this, so the slop and the detector exist before any touch arrives.
     * Squaring the slop lets onFling compare squared distances without a square root.
     */
    private void initTouch(Context context) {
        this.context = context ;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop() ;
        touchSlopSquared = touchSlop * touchSlop ;
        
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling (MotionEvent e1 , MotionEvent e2 , final float xVelocity , final float yVelocity) {
                boolean ret = false; 
                final float xDistance = e2.getX() - e1.getX();
                final float yDistance = e2.getY() - e1.getY();

                // A fling counts only if its straight-line length from the down point passes the
                // slop and its rise over run stays under 0.35, about 19 degrees from horizontal.
                // For example, with a slop of 8, dx 20 and dy 5 give 425 > 64 and 0.25 < 0.35, so
                // it counts, and because dx is positive the right listener fires. When dx is 0 the
                // ratio is infinite or NaN, so the test fails.
                if (xDistance * xDistance + yDistance * yDistance > touchSlopSquared &&  //
                    Math.abs(yDistance) / Math.abs(xDistance) < swipeRatio) {

                    if (xDistance > 0) {
                        if (rightListener != null) {
                            rightListener.onRightDirection();
                        }
                    } else if (leftListener != null) {
                        leftListener.onLeftDirection();
                    }
                    // True for any qualifying fling, even when the matching listener is null.
                    ret = true;
                }
                return ret; 
            };
        });  
    }

    public void setGuardViews(View hitView , View gateView) {
        this.hitView = hitView ;
        this.gateView = gateView ;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (hitView != null && gateView != null && gateView.getVisibility() == View.VISIBLE) {
            hitView.getHitRect(hitRect);
            try {
                // getHitRect reports bounds in hitView's parent coordinates, and this call shifts
                // them into this layout's coordinates. It throws if hitView is not a descendant;
                // in that case the trace is printed and the unshifted rect is used.
                offsetDescendantRectToMyCoords(hitView, hitRect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                // Deferring to RelativeLayout leaves the touch with the children. The detector is
                // not fed this event.
                return super.onInterceptTouchEvent(event);
            }
        }
        if (leftTargetView != null && leftTargetView.getVisibility() == View.VISIBLE && rightTargetView != null &&
                        rightTargetView.getVisibility() == View.VISIBLE) {
            hitRect.setEmpty();
            leftTargetView.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX() , (int) event.getY())) {
                return super.onInterceptTouchEvent(event);
            }
        }
        final int action = event.getAction() ; 
        if (gestureDetector != null) {
            // The detector is fed here as well as in onTouchEvent, so it sees the down event and
            // the early moves while children still receive them. It needs that down event as the
            // first event of a later fling.
            gestureDetector.onTouchEvent(event);
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = (int) event.getX() ;
                lastY = downY = (int) event.getY() ;
                break;

            case MotionEvent.ACTION_MOVE:
                final float xDiff = Math.abs(event.getX() - downX) ; 
                final float yDiff = Math.abs(event.getY() - downY) ;
                
                lastX = (int) event.getX() ;
                lastY = (int) event.getY() ;
                
                // Distances are measured from the down point, not the last point. For example,
                // with a slop of 8, a down at (100,200) and a move to (130,208) give xDiff 30 and
                // a ratio of about 0.27, so the touch is intercepted. A zero xDiff yields NaN or
                // infinity, which fails the test below.
                final float diff = yDiff / xDiff ; 
                // 判断是否达到滑动距离和角度标准
                if (xDiff > touchSlop && diff < swipeRatio) {
                    // 横向滑动，拦截事件交给自己处理
                    intercepting = true;
                    // Returning true sends the rest of the gesture to onTouchEvent, and the child
                    // that held the touch receives a cancel event.
                    return true;
                }
                intercepting = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastX = (int) event.getX() ;
                lastY = (int) event.getY() ;
                break;
            default:
                break;
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = (int) event.getX() ;
        lastY = (int) event.getY() ;
        if (gestureDetector != null) {
            // The result is whatever the detector reports as handled for this event.
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * With a null listener a left fling still qualifies and is still reported as handled; it just
     * notifies no one.
     */
    public void setLeftDirectionListener (IRelativeLeftDirectionListener listener) {
        leftListener = listener ; 
    }
    
    public void setRightDirectionListener (IRelativeRightDirectionListener listener) {
        rightListener = listener ; 
    }
    
    /**
     * Only while both views are visible are touches inside leftTargetView's hit rect left to the
     * default interception.
     */
    private View leftTargetView , rightTargetView ;
    
    /**
     * Fired once for each qualifying fling whose horizontal distance is negative, meaning the
     * finger moved left.
     */
    public static interface IRelativeLeftDirectionListener {
        void onLeftDirection () ; 
    }

    public static interface IRelativeRightDirectionListener {
        void onRightDirection () ;
    }
}
