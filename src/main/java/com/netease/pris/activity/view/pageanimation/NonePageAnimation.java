/*
 * Turns pages with no animation: drawPage and stopAnimation do nothing, and touch input or
 * turnToPrevPage and turnToNextPage only work out a direction and report it. getTurnDirection
 * derives the direction from movePoint and downPoint, so both must be set before it is called. The
 * listener gets TURNSUCCESS when hasPageToTurn is true, otherwise TURNOVER.
 */
package com.netease.pris.activity.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.netease.util.NumberUtils;

public class NonePageAnimation extends PageAnimation {
    public NonePageAnimation(Context context,
                              int viewWidth,
                              int viewHeight) {
        super(context,viewWidth,viewHeight);
    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public void drawPage(Canvas canvas) {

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
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (!isLocked) {

                if (!hasTurnTarget && isClickTurn) {

                    // A click leaves movePoint equal to downPoint, so it is nudged 1 px toward the
                    // centre; getTurnDirection then sees dx 1 and dy 0 and gives PREV for the left
                    // half or NEXT for the right half.
                    if (downPoint.x < viewWidth / 2) {
                        movePoint.x = downPoint.x + 1;
                    } else {
                        movePoint.x = downPoint.x - 1;
                    }

                    hasTurnTarget = listener.hasPageToTurn();
                }

                if (hasTurnTarget) {
                    listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNSUCCESS);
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

        // A drag counts as a turn only when its horizontal part exceeds 0.176 times its vertical
        // part: dx 20 with dy 100 gives 0.2, a turn, while dx 10 gives 0.1 and DIRECTION_NONE.
        // When NumberUtils.isZero accepts dy, the division is skipped and the drag counts as a
        // turn.
        if (movePoint.x == downPoint.x) {
            turnDirection = DIRECTION_NONE;

        } else if (movePoint.x > downPoint.x) {

            float dx = movePoint.x - downPoint.x;
            float dy = Math.abs(movePoint.y - downPoint.y);

            if (NumberUtils.isZero(dy)) {
                turnDirection =  DIRECTION_PREV;
            } else if (dx / dy > 0.176) {
                turnDirection =  DIRECTION_PREV;
            } else {
                turnDirection =  DIRECTION_NONE;
            }
        } else {

            float dx = downPoint.x - movePoint.x;
            float dy = Math.abs(movePoint.y - downPoint.y);

            if (NumberUtils.isZero(dy)) {
                turnDirection = DIRECTION_NEXT;
            } else if (dx / dy > 0.176) {
                turnDirection = DIRECTION_NEXT;
            } else {
                turnDirection = DIRECTION_NONE;
            }
        }

        return turnDirection;
    }

    @Override
    public void turnToPrevPage() {

        reset();
        stopAnimation();

        // A 1 px move to the right with equal y makes getTurnDirection return PREV.
        setDownPoint(0.09F, viewHeight);
        setMovePoint(1.09F, viewHeight);

        hasTurnTarget = listener.hasPageToTurn();

        if (hasTurnTarget) {
            listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNSUCCESS);
        } else {
            listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void turnToNextPage() {

        reset();
        stopAnimation();

        // A 1 px move to the left with equal y makes getTurnDirection return NEXT.
        setDownPoint(viewWidth - 0.09F, viewHeight);
        setMovePoint(viewWidth - 1.09F, viewHeight);

        hasTurnTarget = listener.hasPageToTurn();

        if (hasTurnTarget) {
            listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNSUCCESS);
        } else {
            listener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }
}
