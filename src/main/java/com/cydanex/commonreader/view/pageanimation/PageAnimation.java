/*
 * Holds the touch and page state shared by page-turn animations, while subclasses do the drawing,
 * start and abort. A gesture keeps its first point in downPoint and its latest point in
 * touchPoint, and subclasses derive the turn direction and the drawing offset from the gap between
 * them. Subclasses draw the three page bitmaps the caller supplies. onTurnPageListener approves
 * turns, triggers redraws and receives results. resetState clears the gesture flags, and
 * subclasses call it at the start and end of each gesture.
 */
package com.cydanex.commonreader.view.pageanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class PageAnimation {

    /**
     * Outcome reported when an animation ends or is aborted; subclasses set it when an animation
     * starts.
     */
    protected TURNRESULT turnResult;
    /**
     * Step between the last two onMove calls, not the total drag; isMoveEnough reads it.
     */
    protected float deltaX;
    /**
     * While true, subclasses skip move and release handling; lockTouch sets it and resetState
     * clears it.
     */
    protected boolean canTurnPage;
    protected Context context;
    // 是否正在运动
    protected boolean isMoving;
    /**
     * Set once the listener's canTurn approves the current gesture; subclasses only redraw and
     * animate while it is true.
     */
    protected boolean isTouchLocked;
    // 触摸点Id
    protected int pointerId;
    // 是否没有移动
    protected boolean isNoMovement;
    protected PointF downPoint = new PointF();
    protected PointF touchPoint = new PointF();
    protected int screenHeight;
    protected int screenWidth;
    /**
     * 1 for the previous page and 2 for the next, as last computed by a subclass getTurnDirection;
     * it starts at 0.
     */
    protected int turnDirection;
    protected int direction;
    /**
     * Any of these may be null; subclasses treat a missing target page as a failed turn.
     */
    protected Bitmap prevBitmap = null;
    protected Bitmap curBitmap = null;
    protected Bitmap nextBitmap = null;
    protected Drawable backgroundDrawable;
    protected boolean isCancelEnabled = false;

    protected onTurnPageListener turnPageListener;

    protected int touchSlop;//最小滑动距离

    protected PageAnimation(Context context, int w, int h) {
        this.context = context;
        this.screenWidth = w;
        this.screenHeight = h;
        turnDirection = 0;
        turnResult = TURNRESULT.TURNSUCCESS;
        canTurnPage = false;
        isTouchLocked = false;
        isNoMovement = true;
        // Density-scaled system distance that a drag must exceed before isHorizontalSwipe accepts
        // it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTurnPageListener(onTurnPageListener listener) {
        this.turnPageListener = listener;
    }

    public void setBitmaps(Bitmap prevBitmap, Bitmap curBitmap, Bitmap nextBitmap) {
        this.prevBitmap = prevBitmap;
        this.curBitmap = curBitmap;
        this.nextBitmap = nextBitmap;
    }



    public void resetState() {
        canTurnPage = false;
        isTouchLocked = false;
        isNoMovement = true;
    }

    public abstract void drawFrame(Canvas canvas);

    public abstract void abortAnimation();

    public void lockTouch() {
        canTurnPage = true;
    }

    public void setScreenSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    /**
     * Falls back to the first pointer when the tracked pointer is not in the event, so a
     * coordinate is always returned.
     */
    protected float getPointerX(MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        if (index >= 0) {
            return event.getX(index);
        } else {
            return event.getX();
        }

    }

    protected float getPointerY(MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        if (index >= 0) {
            return event.getY(index);
        } else {
            return event.getY();
        }
    }

    public void onDown(MotionEvent event) {
        // 记录首次按下位置
        float x = event.getX();
        float y = event.getY();
        pointerId = event.getPointerId(0);//我们要跟踪第一个手指
        downPoint.x = touchPoint.x = x;
        downPoint.y = touchPoint.y = y;
        isMoving = false;
    }

    public void onMove(MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        if (index >= 0) {
            float x = event.getX(index);
            float y = event.getY(index);
            // 计算偏移量
            deltaX = x - touchPoint.x;
            touchPoint.x = x;
            touchPoint.y = y;

        }
    }

    public void setStartPoint(float x, float y) {
        downPoint.x = touchPoint.x = x;
        downPoint.y = touchPoint.y = y;
        isMoving = false;
    }

    public void setTouchPoint(float x, float y) {
        touchPoint.x = x;
        touchPoint.y = y;
    }

    public boolean isMoving() {
        return isMoving;
    }

    /**
     * 是否水平滑动
     */
    public boolean isHorizontalSwipe(MotionEvent event) {
        // Measures total displacement from the down point, not the last step. For example, with a
        // slop of 8, a drag of 20 right and 5 down passes, but 20 right and 25 down fails.
        int index = event.findPointerIndex(pointerId);
        if (index >= 0) {
            float x = event.getX(index);
            float y = event.getY(index);
            float difX = Math.abs(x - downPoint.x);
            float difY = Math.abs(y - downPoint.y);
            return difX > touchSlop && difX > difY;
        }
        return false;
    }

    /**
     * 是否有效的移动（移动距离不小于2）
     */
    protected boolean isMoveEnough() {
        return Math.abs(deltaX) >= 2;
    }

    /**
     * Returns the cached value; subclasses override this to recompute it.
     */
    public int getTurnDirection() {
        return turnDirection;
    }


    public void setDirection(int direction) {
        this.direction = direction;
    }


    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * Keeps tracking a single finger during multi-touch. When the tracked finger lifts, tracking
     * moves to another finger; when a new finger goes down, it becomes the tracked one. Both
     * points restart at that finger, so the drag offset restarts from zero instead of jumping. It
     * returns false for every event.
     */
    public boolean onPointerEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        if (MotionEvent.ACTION_POINTER_UP == action) {
            if (event.getPointerId(pointerIndex) == pointerId) {
                int newIndex;
                // The lifting pointer is still in this event, so the choice of 0 or 1 picks the
                // other of the first two pointers.
                if (pointerIndex == 0) {
                    newIndex = 1;
                } else {
                    newIndex = 0;
                }
                pointerId = event.getPointerId(newIndex);
                touchPoint.x = downPoint.x = event.getX(newIndex) + 0.5f;
                touchPoint.y = downPoint.y = event.getY(newIndex) + 0.5f;
                isNoMovement = true;

            }
        } else if (MotionEvent.ACTION_POINTER_DOWN == action) {
            pointerId = event.getPointerId(pointerIndex);
            touchPoint.x = downPoint.x = event.getX(pointerIndex) + 0.5f;
            touchPoint.y = downPoint.y = event.getY(pointerIndex) + 0.5f;
            isMoving = false;

        }
        return false;
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        isCancelEnabled = cancelEnabled;
    }

    public enum TURNRESULT {
        /**
         * 成功
         */
        TURNSUCCESS(0),
        /**
         * 失败
         */
        TURNFAIL(1),
        /**
         * 翻完最后一页
         */
        TURNOVER(2);

        TURNRESULT(int e) {
            this.code = e;
        }

        private final int code;


    }

    public abstract void startPrevAnimation();

    public abstract void startNextAnimation();


    /**
     * canTurn is asked before a turn may start, onRedraw is called whenever the frame changes, and
     * onTurnResult receives the direction (1 or 2) and the outcome.
     */
    public interface onTurnPageListener {
        boolean canTurn();

        void onRedraw();

        void onTurnResult(int el, TURNRESULT r);
    }

}
