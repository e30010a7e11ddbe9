/*
 * Turns pages with no animation. drawFrame draws nothing and touch events only track points. On
 * release, the listener gets TURNSUCCESS or TURNOVER at once, with a direction from
 * getTurnDirection. The programmatic starts fake a one-pixel horizontal move so that this
 * direction comes out as 1 or 2.
 */
package com.cydanex.commonreader.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 无动画,直接输出新页面内容
 */
public class NonePageAnimation extends PageAnimation {
    public NonePageAnimation(Context context, int w, int h) {
        super(context, w, h);
    }

    @Override
    public void drawFrame(Canvas canvas) {
    }

    @Override
    public boolean onPointerEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            resetState();
            abortAnimation();
            this.setStartPoint(evt.getX(), evt.getY());
            this.setTouchPoint(evt.getX(), evt.getY());
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {

            if (!isTouchLocked) {
                isNoMovement = false;
                this.setTouchPoint(evt.getX(), evt.getY());
                if (!canTurnPage) {
                    canTurnPage = turnPageListener.canTurn();// 询问当前是否可以翻页
                }
            }
        } else if (evt.getAction() == MotionEvent.ACTION_UP) {
            if (!isTouchLocked) {
                // A tap gets a one-pixel move toward the screen centre with no vertical change.
                // getTurnDirection then yields 1 on the left half and 2 on the right, unless
                // cancelling forces 2.
                if (!canTurnPage && isNoMovement) {
                    if (downPoint.x < (screenWidth / 2)) {
                        touchPoint.x = downPoint.x + 1;
                    } else {
                        touchPoint.x = downPoint.x - 1;
                    }
                    canTurnPage = turnPageListener.canTurn();// 询问当前是否可以翻页
                }
                if (canTurnPage) {
                    turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNSUCCESS);
                } else {
                    turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNOVER);
                }
            }
            resetState();
        }
        return true;
    }

    @Override
    public int getTurnDirection() {
        // 0 means no turn. A move counts as horizontal when |dx| / |dy| exceeds 0.176 or dy is 0.
        // For example, dx 20 with dy 100 gives 0.2 and turns, while dx 15 with dy 100 gives 0.15
        // and yields 0.
        if (touchPoint.x == downPoint.x) {
            turnDirection = 0;
        } else if (touchPoint.x > downPoint.x) {
            float differX = touchPoint.x - downPoint.x;
            float differY = Math.abs(touchPoint.y - downPoint.y);
            if (differY == 0){
                turnDirection = 1;
            }else if ((differX / differY) > 0.176) {
                turnDirection = 1;
            } else {
                turnDirection = 0;
            }

        } else {
            float differX = downPoint.x - touchPoint.x;
            float differY = Math.abs(touchPoint.y - downPoint.y);
            if (differY == 0){
                turnDirection = 2;
            }else if ((differX / differY) > 0.176) {
                turnDirection = 2;
            } else {
                turnDirection = 0;
            }
        }
        // With cancelling enabled, a horizontal offset of 1 or less forces 2, overriding even the
        // 0 of a motionless touch.
        if (this.isCancelEnabled) {
            if (Math.abs(touchPoint.x - downPoint.x) <= 1) {
                turnDirection = 2;
            }
        }
        return turnDirection;
    }

    @Override
    public void startPrevAnimation() {
        resetState();
        abortAnimation();
        // The start and touch points differ by one pixel in x only, so the direction is 1 here and
        // 2 in startNextAnimation, unless cancelling forces 2.
        this.setStartPoint(0.09f, screenHeight);
        this.setTouchPoint(1.09f, screenHeight);
        canTurnPage = turnPageListener.canTurn();
        if (canTurnPage) {
            turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNSUCCESS);
        } else {
            turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void startNextAnimation() {
        resetState();
        abortAnimation();
        this.setStartPoint(screenWidth - 0.09f, screenHeight);
        this.setTouchPoint(screenWidth - 1.09f, screenHeight);
        canTurnPage = turnPageListener.canTurn();
        if (canTurnPage) {
            turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNSUCCESS);
        } else {
            turnPageListener.onTurnResult(this.getTurnDirection(), TURNRESULT.TURNOVER);
        }

    }

    @Override
    public void abortAnimation() {
    }
}
