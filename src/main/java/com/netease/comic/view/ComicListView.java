/*
 * A ListView that also acts as its own ZoomController, keeping a Matrix of scale and translation
 * that onDraw concatenates onto the canvas after the list has drawn. Each touch event goes first
 * to a GestureDetector for taps and double taps, then by action to a ZoomMutiTouchManager, which
 * calls back into panBy, zoomTo, restoreScale and isAnimating here. Every zoom or pan edits the
 * matrix and then runs constrainMatrix, which centers content smaller than the view or pulls back
 * an edge that left a gap, and invalidates. animateZoom changes scale over time through
 * self-posting runnables, and the animating flag makes zoomAt ignore pinch zooms while it runs.
 */
package com.netease.comic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.netease.comic.controller.ComicListActionListener;
import com.netease.comic.controller.ComicOptionListener;
import com.netease.comic.controller.ZoomController;
import com.netease.comic.controller.ZoomMutiTouchManager;
import com.netease.imageex.mpcontroller.MotionEventWrapper;
import com.netease.util.NumberUtils;

public class ComicListView extends ListView implements ZoomController {

    /**
     * Upper bound clamped in both zoomAt and applyZoom.
     */
    private final float maxScale;
    /**
     * A pinch below this does not scale; zoomAt hands off to restoreScale instead.
     */
    private final float minScale;

    protected Matrix matrix;
    /**
     * One nine-value buffer reused by every getMatrixValue call.
     */
    private final float[] matrixValues;
    ZoomMutiTouchManager touchManager;

    private GestureDetector gestureDetector;
    private boolean animating;
    ComicOptionListener optionListener;
    private ComicListActionListener actionListener;
    /**
     * Set by zoom steps only, not by pans; reset on ACTION_DOWN and read on ACTION_UP to decide
     * whether onZoomChanged fires.
     */
    boolean hasMoved;

    public ComicListView(Context context) {
        super(context);
        this.maxScale = 2f;
        this.minScale = 0.5f;
        matrix = new Matrix();
        matrixValues = new float[9];
        initTouchHandling();
    }

    private void initTouchHandling() {

        touchManager = new ZoomMutiTouchManager(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // With no listener the tap is handled by the default listener result.
                if (optionListener == null) {
                    return super.onSingleTapConfirmed(e);
                }

                // top third, middle column below it, or the sides
                if (e.getY() < getHeight() / 3) {
                    optionListener.onTopAreaTap();
                } else {
                    // Width 900 gives oneThird 300: a tap at x 450 is center, while x exactly 300
                    // or 600 counts as a side because both comparisons are strict.
                    int oneThird = getWidth() / 3;
                    if (e.getX() > oneThird && e.getX() < oneThird * 2) {
                        optionListener.onCenterTap();
                    } else {
                        optionListener.onSideTap();
                    }
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Toggles: any scale other than 1 animates back to 1, scale 1 animates to 1.5,
                // both over 200 ms around the tap point.
                if (!NumberUtils.isEqual(getScale(), 1.0)) {
                    animateZoom(1, e.getX(), e.getY(), 200);
                } else {
                    animateZoom(1.5f, e.getX(), e.getY(), 200);
                }

                return super.onDoubleTap(e);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The matrix is applied only while its scale does not exceed maxScale.
        if (getScale() <= maxScale) {
            canvas.concat(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Before initTouchHandling has run, events get plain ListView handling.
        if ((gestureDetector == null) || (touchManager == null)) {
            return super.onTouchEvent(event);
        }

        // The detector sees every event first, and super.onTouchEvent still receives it at the
        // end, so list scrolling runs alongside zoom and pan.
        gestureDetector.onTouchEvent(event);

        MotionEventWrapper mew = MotionEventWrapper.wrap(event);
        int action = mew.getAction();
        if (action == MotionEventWrapper.actionPointerDown) {

            touchManager.onSecondPointerDown(mew);

        } else if (action == MotionEvent.ACTION_MOVE) {

            touchManager.onMove(mew);

        } else if (action == MotionEvent.ACTION_UP || action == MotionEventWrapper.actionPointerUp
                || action == MotionEvent.ACTION_CANCEL) {

            // Pointer up and cancel end the gesture exactly like the last finger lifting.
            touchManager.onUp();

        } else if (action == MotionEvent.ACTION_DOWN) {
            hasMoved = false;
            touchManager.onDown(mew);
        }

        // Fires only on the final ACTION_UP and only if some zoom step ran since ACTION_DOWN.
        if (action == MotionEvent.ACTION_UP && actionListener != null && hasMoved) {
            actionListener.onZoomChanged();
        }
        return super.onTouchEvent(event);
    }

    public void zoomAt(float newScale, float cx, float cy) {

        // Pinch zooms are dropped while animateZoom's posted steps run, so the two do not both
        // drive the matrix.
        if (animating) {
            return;
        }

        if (newScale > maxScale) {
            newScale = maxScale;
        }

        float currentScale = getScale();
        // Ratio to post-scale by: current 1.2 and target 1.5 give 1.25, applied around (cx, cy).
        float diffScale = newScale / currentScale;

        // Below minScale nothing is scaled; restoreScale then animates back to 1 if the current
        // scale is under 1.
        if (newScale < minScale) {
            float multi = minScale / currentScale;
            restoreScale(cx, cy);

        } else {

            matrix.postScale(diffScale, diffScale, cx, cy);
            hasMoved = true;
            constrainMatrix(true, true);
        }
    }

    /**
     * Used by animation steps: no animating check and no minScale clamp, only the maxScale cap.
     */
    private void applyZoom(float scale, float cx, float cy) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        // Turns an absolute target into a ratio: target 1.1 at scale 1.0 posts a scale of 1.1.
        float multi = scale / getScale();
        matrix.postScale(multi, multi, cx, cy);
        hasMoved = true;
        constrainMatrix(true, true);
    }

    protected void constrainMatrix(boolean horizontal, boolean vertical) {

        float dx = 0;
        float dy = 0;

        // Maps the view's own rect through the matrix to get where the content now sits on screen.
        RectF frame = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(frame);
        float hei = frame.height();
        float wid = frame.width();

        if (vertical) {

            int height = getHeight();
            // Height 1000 and mapped height 800 with top 50 give dy = 100 - 50 = 50, centering it;
            // taller content has its top pulled to 0 or its bottom to the view's bottom.
            if (hei < height) {
                dy = (height - hei) / 2 - frame.top;
            } else if (frame.top > 0) {
                dy = -frame.top;
            } else if (frame.bottom < height) {
                dy = getHeight() - frame.bottom;
            }
        }
        if (horizontal) {
            int width = getWidth();
            if (wid < width) {
                dx = (width - wid) / 2 - frame.left;
            } else if (frame.left > 0) {
                dx = -frame.left;
            } else if (frame.right < width) {
                dx = width - frame.right;
            }
        }

        // Both corrections are applied in one translation, then the view is redrawn.
        shiftMatrix(dx, dy);
        invalidate();
    }

    public void translate(float dx, float dy) {

        // Shifting first and constraining after keeps a pan from leaving a gap at any edge.
        shiftMatrix(dx, dy);
        constrainMatrix(true, true);
    }

    protected void shiftMatrix(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    @Override
    public float getScale() {
        return computeScale(matrix);
    }

    /**
     * Takes the larger magnitude of MSCALE_X and MSKEW_X as the scale; with only postScale and
     * postTranslate used here, skew stays 0.
     */
    protected float computeScale(Matrix matrix) {
        float sx = getMatrixValue(matrix, Matrix.MSCALE_X);
        float skewX = getMatrixValue(matrix, Matrix.MSKEW_X);
        return Math.max(Math.abs(sx), Math.abs(skewX));
    }

    protected float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    public void setComicListener(ComicOptionListener listener) {
        this.optionListener = listener;
    }

    public void setComicListActionListener(ComicListActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void panBy(float x, float y) {
        translate(x, y);
    }

    @Override
    public void zoomTo(float factor, float focusX, float focusY) {

        zoomAt(factor, focusX, focusY);
    }

    @Override
    public void restoreScale(float focusX, float focusY) {

        // Only scales under 1 snap back; anything from 1 to maxScale is left alone.
        if (getScale() < 1) {
            animateZoom(1, focusX, focusY, 200);
        }
    }

    protected void animateZoom(final float newScale, final float cx, final float cy, final float time) {

        // Scale change per millisecond: from 2 to 1 over 200 ms gives -0.005.
        final float step = (newScale - getScale()) / time;

        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        animating = true;
        post(new Runnable() {

            @Override
            public void run() {

                long nextTime = System.currentTimeMillis();
                // Capping at time makes the last step land exactly on newScale: after 250 ms, 200
                // is used and startScale + step * 200 equals newScale.
                float passedTime = Math.min(time, nextTime - startTime);
                float nextScale = startScale + step * passedTime;
                applyZoom(nextScale, cx, cy);

                if (passedTime < time) {
                    // Reposts itself to the view's queue, one step per pass, until the duration
                    // has elapsed.
                    post(this);

                } else {
                    // Cleared only after the final step, so isAnimating stays true through the
                    // whole animation.
                    animating = false;
                }
            }

        });
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }
}
