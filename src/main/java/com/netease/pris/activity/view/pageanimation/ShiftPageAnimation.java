package com.netease.pris.activity.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Shift effect: the current page and its neighbour move together, edge to edge. A Scroller
 * drives movePoint.x after the finger lifts, and each step asks the listener to redraw.
 */
public class ShiftPageAnimation extends PageAnimation {

    private final Scroller scroller;

    public ShiftPageAnimation(Context context, int w, int h) {
        this(context, w, h, null);
    }

    protected ShiftPageAnimation(Context context, int w, int h, Interpolator interpolator) {
        super(context, w, h);
        scroller = new Scroller(context, interpolator);
    }

    /** A tap always turns; a drag must pass one eighth of the width. */
    protected boolean shouldTurn() {
        return isClickTurn || Math.abs(movePoint.x - downPoint.x) > viewWidth / 8;
    }

    /**
     * Without a page in the turn's direction TURNFAIL is reported at once; otherwise the page
     * turns, or settles back when turn is false.
     */
    private void startAnimation(int duration, boolean turn) {
        int direction = getTurnDirection();
        if ((direction == DIRECTION_PREV ? prevBitmap : nextBitmap) == null) {
            listener.onTurnResult(direction, TURNRESULT.TURNFAIL);
            return;
        }
        int dx;
        if (turn) {
            turnResult = TURNRESULT.TURNSUCCESS;
            dx = (direction == DIRECTION_PREV ? viewWidth : -viewWidth)
                    - (int) (movePoint.x - downPoint.x);
        } else {
            turnResult = TURNRESULT.TURNFAIL;
            dx = (int) (downPoint.x - movePoint.x);
        }
        scroller.startScroll((int) movePoint.x, 0, dx, 0, duration);
        scrollHandler.sendEmptyMessage(0);
    }

    @Override
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            listener.onTurnResult(turnDirection, turnResult);
        }
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (curBitmap == null || curBitmap.isRecycled()) {
            return;
        }
        int distance = (int) (movePoint.x - downPoint.x);
        if (getTurnDirection() == DIRECTION_PREV && prevBitmap != null) {
            canvas.drawBitmap(prevBitmap, distance - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, distance, 0, null);
        } else if (getTurnDirection() == DIRECTION_NEXT && nextBitmap != null) {
            canvas.drawBitmap(curBitmap, distance, 0, null);
            canvas.drawBitmap(nextBitmap, distance + viewWidth, 0, null);
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
            stopAnimation();
            setDownPoint(event.getX(), event.getY());
            setMovePoint(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isLocked) {
                isClickTurn = false;
                setMovePoint(event.getX(), event.getY());
                if (!hasTurnTarget) {
                    hasTurnTarget = listener.hasPageToTurn();
                }
                if (hasTurnTarget) {
                    listener.refreshPage();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // a cancelled drag settles back to the current page
            if (!isLocked && hasTurnTarget) {
                startAnimation(800, false);
            }
            reset();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isLocked) {
                if (!hasTurnTarget && isClickTurn) {
                    // a tap: the left half turns back, the right half forward
                    movePoint.x = downPoint.x < viewWidth / 2 ? downPoint.x + 1 : downPoint.x - 1;
                    hasTurnTarget = listener.hasPageToTurn();
                }
                if (hasTurnTarget) {
                    startAnimation(800, shouldTurn());
                } else {
                    listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
                }
            }
            reset();
        }
        return true;
    }

    @Override
    public int getTurnDirection() {
        turnDirection = movePoint.x > downPoint.x ? DIRECTION_PREV : DIRECTION_NEXT;
        return turnDirection;
    }

    @Override
    public void turnToPrevPage() {
        turnTo(0.09F, 1.09F);
    }

    @Override
    public void turnToNextPage() {
        turnTo(viewWidth - 0.09F, viewWidth - 1.09F);
    }

    private void turnTo(float downX, float moveX) {
        reset();
        stopAnimation();
        setDownPoint(downX, viewHeight);
        setMovePoint(moveX, viewHeight);
        hasTurnTarget = listener.hasPageToTurn();
        if (hasTurnTarget) {
            startAnimation(800, shouldTurn());
        } else {
            listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }

    /** Each message moves the page one scroller step; the result is reported when it ends. */
    private final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (scroller.computeScrollOffset()) {
                movePoint.x = scroller.getCurrX();
                listener.refreshPage();
                sendEmptyMessage(0);
            } else {
                listener.onTurnResult(turnDirection, turnResult);
            }
        }
    };
}
