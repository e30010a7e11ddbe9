/*
 * Holds the state shared by page-turn animations: view size, press and current touch points, the
 * three page bitmaps, background, direction, result and the gesture flags. Subclasses draw and
 * handle touch, and they talk to the host through onTurnPageListener. hasPageToTurn decides
 * whether a turn can start, refreshPage asks for a redraw and onTurnResult delivers the outcome.
 */
package com.netease.pris.activity.view.pageanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class PageAnimation {

    public final static int DIRECTION_NONE = 0;
    public final static int DIRECTION_PREV = 1;
    public final static int DIRECTION_NEXT = 2;

    protected int viewWidth;
    protected int viewHeight;

    /**
     * One of the DIRECTION_ constants; it starts as DIRECTION_NONE.
     */
    protected int turnDirection;
    protected TURNRESULT turnResult;

    protected PointF downPoint = new PointF();
    protected PointF movePoint = new PointF();

    protected int bgColor;
    protected Drawable bgDrawable;

    protected Bitmap prevBitmap = null;
    protected Bitmap curBitmap = null;
    protected Bitmap nextBitmap = null;

    protected Context context;
    protected onTurnPageListener listener;

    protected boolean isLimitedTurn = false;

    protected boolean hasTurnTarget;
    /**
     * Set by lock and cleared by reset; while set, subclasses ignore move and release input.
     */
    protected boolean isLocked;
    /**
     * True from reset until a subclass sees a touch move, so a gesture without moves is treated as
     * a tap.
     */
    protected boolean isClickTurn;

    public enum TURNRESULT {
        TURNSUCCESS(0),
        TURNFAIL(1),
        TURNOVER(2);
        private final int code;

        private TURNRESULT(int code) {
            this.code = code;
        }
    }

    public interface onTurnPageListener {
        boolean hasPageToTurn();
        void refreshPage();
        void onTurnResult(int turnDirection, TURNRESULT turnResult);
    }

    protected PageAnimation(Context context, int w, int h) {

        this.context = context;
        this.viewWidth = w;
        this.viewHeight = h;

        turnDirection = 0;
        turnResult = TURNRESULT.TURNSUCCESS;
        
        hasTurnTarget = false;
        isLocked = false;
        isClickTurn = true;

    }

    public void setOnTurnPageListener(onTurnPageListener listener) {
        this.listener = listener;
    }

    public void setPageBitmaps(Bitmap prevPageBm, Bitmap curPageBm, Bitmap nextPageBm) {
        prevBitmap = prevPageBm;
        curBitmap = curPageBm;
        nextBitmap = nextPageBm;
    }

    /**
     * Clears the gesture flags; subclasses call it on press, on release and before programmatic
     * turns.
     */
    public void reset() {
        hasTurnTarget = false;
        isLocked = false;
        isClickTurn = true;
    }

    public void lock() {
        isLocked = true;
    }

    public abstract void stopAnimation();
    public abstract void drawPage(Canvas canvas);

    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void setDownPoint(float x, float y) {
        downPoint.x = x;
        downPoint.y = y;
    }

    public void setMovePoint(float x, float y) {
        movePoint.x = x;
        movePoint.y = y;
    }

    public int getTurnDirection() {
        return turnDirection;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * By default no event is consumed; subclasses override this.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    public abstract void turnToPrevPage();
    public abstract void turnToNextPage();
}
