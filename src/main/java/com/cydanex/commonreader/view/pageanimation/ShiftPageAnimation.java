/*
 * Turns pages by moving the current page and its neighbour side by side, both shifted by the drag
 * offset. During a drag, touch events update touchPoint. On release, or when a turn is requested
 * in code, startAnimation runs a Scroller from the current touch X to an end position.
 * scrollHandler then copies each Scroller X into touchPoint and asks the listener to redraw.
 * drawFrame turns the gap between touchPoint and downPoint into bitmap offsets, and the listener
 * gets the outcome when the Scroller finishes or is aborted.
 */
package com.cydanex.commonreader.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

public class ShiftPageAnimation extends PageAnimation {

    private Scroller scroller;

    public ShiftPageAnimation(Context context, int w, int h) {
        super(context, w, h);
        scroller = new Scroller(context);
    }

    public void startAnimation(int duration) {
        int dx;
        // If the target page is missing, the turn fails immediately without animating.
        if (getTurnDirection() == 1) {
            if (prevBitmap == null) {
                turnPageListener.onTurnResult(turnDirection, PageAnimation.TURNRESULT.TURNFAIL);
                return;
            }
        } else {
            if (nextBitmap == null) {
                turnPageListener.onTurnResult(turnDirection, PageAnimation.TURNRESULT.TURNFAIL);
                return;
            }
        }
        // The end X makes the final offset a full screen width for a turn, or zero for a snap
        // back. For example, with width 1080, down 100, touch 300 and a previous-page turn, dx =
        // 1080 - 200 = 880. The scroll ends at 1180, an offset of 1080, which places the previous
        // page at 0.
        if (shouldTurn()) {
            turnResult = TURNRESULT.TURNSUCCESS;
            if (getTurnDirection() == 1) {
                dx = screenWidth - (int) (touchPoint.x - downPoint.x);
            } else {
                dx = -screenWidth - (int) (touchPoint.x - downPoint.x);
            }
        } else {
            turnResult = TURNRESULT.TURNFAIL;
            dx = (int) (downPoint.x - touchPoint.x);
        }
        // Only X animates; Y starts at 0 and stays there, and the handler copies it into
        // touchPoint.y.
        scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void abortAnimation() {
        // Stops a running animation early but still reports the outcome chosen at its start; does
        // nothing when no animation is running.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            turnPageListener.onTurnResult(turnDirection, turnResult);
        }
    }

    /**
     * Taps always turn. A drag turns only when it is longer than an eighth of the width: with
     * width 1080 that is 1080/8 = 135 in integer division, so 136 turns and 135 snaps back.
     */
    public boolean shouldTurn() {

        if (isNoMovement) {
            return true;
        }
        if (Math.abs(touchPoint.x - downPoint.x) > screenWidth / 8) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void drawFrame(Canvas canvas) {
        int distance = (int) (touchPoint.x - downPoint.x);
        // Nothing is drawn without a usable current page.
        if (curBitmap == null || curBitmap.isRecycled()) {
            return;
        }
        if (getTurnDirection() == 1) {
            if (prevBitmap != null) {
                // The previous page sits one screen width to the left of the current page, so the
                // two move together.
                canvas.drawBitmap(prevBitmap, distance - screenWidth, 0, null);
                canvas.drawBitmap(curBitmap, distance, 0, null);
            } else {
                // Without a neighbour page, the current page stays still.
                canvas.drawBitmap(curBitmap, 0, 0, null);
            }
        } else {
            if (nextBitmap != null) {
                canvas.drawBitmap(curBitmap, distance, 0, null);
                canvas.drawBitmap(nextBitmap, distance + screenWidth, 0, null);
            } else {
                canvas.drawBitmap(curBitmap, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onPointerEvent(MotionEvent event) {
        // Compares the unmasked action, so multi-touch pointer actions match no branch and are
        // consumed without effect.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetState();
            // Aborting here reports the interrupted turn's result before the new gesture starts.
            abortAnimation();
            setStartPoint(event.getX(), event.getY());
            setTouchPoint(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!canTurnPage) {
                isNoMovement = false;
                setTouchPoint(event.getX(), event.getY());
                if (!isTouchLocked) {
                    // Asks the listener each move until it approves once, then stops asking for
                    // the rest of the gesture.
                    isTouchLocked = turnPageListener.canTurn();
                }
                if (isTouchLocked) {
                    //翻页效果开始
                    turnPageListener.onRedraw();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!canTurnPage) {
                if (!isTouchLocked) {
                    // A tap moves the touch point 1 pixel to set the direction: the left half of
                    // the screen gives previous, and the right half gives next.
                    if (isNoMovement) {//点击或长按事件
                        if (downPoint.x < (screenWidth / 2)) {
                            touchPoint.x = downPoint.x + 1;
                        } else {
                            touchPoint.x = downPoint.x - 1;
                        }
                        isTouchLocked = turnPageListener.canTurn();
                    }
                }
                if (isTouchLocked) {
                    startAnimation(800);
                } else {
                    //没有下一章或上一章时 最后一页 翻页结果
                    turnPageListener.onTurnResult(getTurnDirection(), PageAnimation.TURNRESULT.TURNOVER);
                }
            }
            // Clears the gesture flags whether or not a turn started; a running animation keeps
            // its own turnResult.
            resetState();
        }
        return true;
    }

    // 1：上一页，2：下一页
    @Override
    public int getTurnDirection() {
        // Recomputed from the points on every call and cached for the handler's final report. With
        // cancel enabled, a gap of at most 1 pixel, such as a tap nudge, counts as next.
        if (touchPoint.x > downPoint.x) {
            turnDirection = 1;
        } else {
            turnDirection = 2;
        }
        if (isCancelEnabled && Math.abs(touchPoint.x - downPoint.x) <= 1) {
            turnDirection = 2;
        }
        return turnDirection;
    }

    @Override
    public void startPrevAnimation() {
        resetState();
        abortAnimation();
        // Simulates a 1-pixel drag to the right at the left edge, which resolves to previous.
        // resetState leaves isNoMovement true, so shouldTurn accepts the turn.
        setStartPoint(0.09f, screenHeight);
        setTouchPoint(1.09f, screenHeight);
        isTouchLocked = turnPageListener.canTurn();
        if (isTouchLocked) {
            startAnimation(800);
        } else {
            //没有下一章或上一章时 最后一页 翻页结果
            turnPageListener.onTurnResult(getTurnDirection(), PageAnimation.TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void startNextAnimation() {
        resetState();
        abortAnimation();
        // Mirrors the previous-page case at the right edge, with a leftward drag that resolves to
        // next.
        setStartPoint(screenWidth - 0.09f, screenHeight);
        setTouchPoint(screenWidth - 1.09f, screenHeight);
        isTouchLocked = turnPageListener.canTurn();
        if (isTouchLocked) {
            startAnimation(800);
        } else {
            //没有下一章或上一章时 最后一页 翻页结果
            turnPageListener.onTurnResult(getTurnDirection(), PageAnimation.TURNRESULT.TURNOVER);
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. Each
     * message advances the Scroller one step and posts the next message, so frames follow the
     * message queue until the Scroller finishes and reports the result once.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    if (scroller.computeScrollOffset()) {
                        float currX = scroller.getCurrX();
                        float currY = scroller.getCurrY();
                        touchPoint.x = currX;
                        touchPoint.y = currY;
                        turnPageListener.onRedraw();
                        scrollHandler.obtainMessage(0).sendToTarget();
                    } else {
                        turnPageListener.onTurnResult(turnDirection, turnResult);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
