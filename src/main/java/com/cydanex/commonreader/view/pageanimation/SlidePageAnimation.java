/*
 * Turns pages with a cover slide. For a previous turn, the previous page slides in over the
 * current page, which stays still. For a next turn, the current page slides off and uncovers the
 * next page, which stays still. A soft shadow follows the right edge of the moving page. Mainly
 * horizontal drags move touchPoint, while mainly vertical ones are ignored. On release, or when a
 * turn is requested in code, startAnimation runs a linear 200 ms Scroller toward a full-width or
 * zero offset. scrollHandler copies each Scroller X into touchPoint and asks for a redraw, then
 * reports the outcome. Multi-touch pointer changes are passed to the base class.
 */
package com.cydanex.commonreader.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class SlidePageAnimation extends PageAnimation {

    private Scroller scroller;
    int[] shadowColors;
    GradientDrawable shadowDrawable;

    public SlidePageAnimation(Context context, int w, int h) {
        super(context, w, h);
        // A linear interpolator keeps the slide moving at constant speed.
        scroller = new Scroller(context, new LinearInterpolator());
        // The shadow fades from semi-transparent black on its left to fully transparent on its
        // right.
        shadowColors = new int[]{0x55000000, 0x00000000};
        shadowDrawable=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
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
        // The end X makes the final offset a full width for a turn, or zero for a snap back. For
        // example, with width 1080, down 900, touch 700 and a next-page turn, dx = -1080 + 200 =
        // -880. The scroll ends at -180, an offset of -1080, which moves the current page fully
        // off to the left.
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
        scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void abortAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            turnPageListener.onTurnResult(turnDirection, turnResult);
        }
    }

    /**
     * Any non-zero drag turns; only a drag that ends exactly where it started snaps back.
     */
    public boolean shouldTurn() {
        if (isNoMovement) {
            return true;
        }
        if (Math.abs(touchPoint.x - downPoint.x) > 0) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void drawFrame(Canvas canvas) {
        // Any exception during drawing, such as from a null or recycled bitmap, is printed, and
        // the rest of the frame is skipped.
        try {
            int distance = (int) (touchPoint.x - downPoint.x);
            if (getTurnDirection() == 1) {
                if (prevBitmap != null) {
                    // The current page stays fixed, and the previous page, whose right edge is at
                    // distance, is drawn over it.
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                    canvas.drawBitmap(prevBitmap, distance - screenWidth, 0, null);
                    // Places a 40-pixel shadow just right of the sliding page's right edge.
                    shadowDrawable.setBounds(distance,0, distance + 40, screenHeight);
                    shadowDrawable.draw(canvas);

                } else {
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                }
            } else {
                if (nextBitmap != null) {
                    // The next page stays fixed underneath while the current page slides over it.
                    canvas.drawBitmap(nextBitmap, 0 , 0, null);
                    canvas.drawBitmap(curBitmap, distance, 0, null);
                    shadowDrawable.setBounds(distance + screenWidth, 0,distance +40 + screenWidth, screenHeight);
                    shadowDrawable.draw(canvas);
                } else {
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPointerEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetState();
            abortAnimation();
            // Calling onMove at the down point sets deltaX to 0, so a step left over from the
            // previous gesture cannot count as movement.
            onDown(event);
            onMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!canTurnPage) {
                // Moves that are mostly vertical, or within touch slop of the down point, are
                // consumed and leave the touch point unchanged.
                if (!isHorizontalSwipe(event)) {
                    return true;
                }
                // This check runs before onMove, so it sees the previous move event's step; the
                // check below sees this event's step.
                if (isMoveEnough()) {
                    isNoMovement = false;
                }
                onMove(event);
                if (!isTouchLocked) {
                    isTouchLocked = turnPageListener.canTurn();
                }
                if (isTouchLocked && isMoveEnough()) {
                    //翻页效果开始
                    turnPageListener.onRedraw();
                    // Set only after the listener has approved and the drag has moved enough to
                    // redraw.
                    isMoving = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!canTurnPage) {
                if (!isTouchLocked) {
                    // A tap in the left half moves the touch point 1 pixel right of the down
                    // point, which gives previous. Elsewhere, the touch point moves 1 pixel left
                    // of its current position. That position may differ from the down point after
                    // moves too small to clear isNoMovement.
                    if (isNoMovement) {//点击或长按事件
                        if (downPoint.x < (screenWidth / 2)) {
                            touchPoint.x = downPoint.x + 1;
                        } else {
                            touchPoint.x = touchPoint.x - 1;
                        }
                        isTouchLocked = turnPageListener.canTurn();
                    }
                }
                if (isTouchLocked) {
                    startAnimation(200);
                } else {
                    //没有下一章或上一章时 最后一页 翻页结果
                    turnPageListener.onTurnResult(getTurnDirection(), PageAnimation.TURNRESULT.TURNOVER);
                }
            }
            resetState();
        } else {
            // Pointer down, pointer up and any other action go to the base class for pointer
            // switching, and its result is returned.
            return super.onPointerEvent(event);
        }
        return true;
    }

    // 1：上一页，2：下一页
    @Override
    public int getTurnDirection() {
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
        // isNoMovement stays true, so shouldTurn accepts it.
        setStartPoint(0.09f, screenHeight);
        setTouchPoint(1.09f, screenHeight);
        isTouchLocked = turnPageListener.canTurn();
        if (isTouchLocked) {
            startAnimation(200);
        } else {
            //没有下一章或上一章时 最后一页 翻页结果
            turnPageListener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void startNextAnimation() {
        resetState();
        abortAnimation();
        // Mirrors the previous-page case at the right edge, which resolves to next.
        setStartPoint(screenWidth - 0.09f, screenHeight);
        setTouchPoint(screenWidth - 1.09f, screenHeight);
        isTouchLocked = turnPageListener.canTurn();
        if (isTouchLocked) {
            startAnimation(200);
        } else {
            //没有下一章或上一章时 最后一页 翻页结果
            turnPageListener.onTurnResult(getTurnDirection(), TURNRESULT.TURNOVER);
        }
    }

    /**
     * Each message advances the Scroller one step and posts the next message until the Scroller
     * finishes, then reports turnResult once.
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
