package com.netease.imageex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoomable picture of the reader's image viewer. The bitmap is laid out in the view (base
 * matrix), zoomed between 1 (as laid out) and getMaxZoom() by a pinch or by steps, and dragged while
 * it is larger than the view (zoom matrix).
 */
public class ImageViewTouch extends ImageView {

    private static final float ZOOM_STEP = 1.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private boolean fitToScreen;
    private float lastX;
    private float lastY;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** true: a small bitmap is enlarged to fill the view; false: it keeps its own size. */
    public void setFitToScreen(boolean fit) {
        fitToScreen = fit;
        layoutBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, true, true);
    }

    /** Shows bm; resetBase lays it out in the view again, resetZoom goes back to zoom 1. */
    public void setImageBitmap(Bitmap bm, boolean resetBase, boolean resetZoom) {
        bitmap = bm;
        super.setImageBitmap(bm);
        if (resetZoom) {
            zoomMatrix.reset();
        }
        if (resetBase) {
            layoutBitmap();
        } else {
            setImageMatrix(getDisplayMatrix());
        }
    }

    /** Zoom 1 is the laid-out bitmap; the user may zoom until four screen pixels show one bitmap pixel, at least twice. */
    public float getMaxZoom() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        float fw = bitmap.getWidth() / (float) getWidth();
        float fh = bitmap.getHeight() / (float) getHeight();
        return Math.max(2f, Math.max(fw, fh) * 4f);
    }

    public float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Where the bitmap is drawn in the view, or null without one. */
    public RectF getBitmapRect() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(rect);
        return rect;
    }

    public void zoomIn() {
        zoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        zoomTo(getScale() / ZOOM_STEP);
    }

    /** Zooms about the view's centre. */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, Math.min(scale, getMaxZoom()));
        float delta = scale / getScale();
        zoomMatrix.postScale(delta, delta, centerX, centerY);
        center();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags a zoomed bitmap; center() keeps its edges at the view's.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getScale() > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    center();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that is still down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layoutBitmap();
        }
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    /** Scales the bitmap to fit inside the view (never up unless fitToScreen) and centres it. */
    private void layoutBitmap() {
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            if (!fitToScreen) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                    (getHeight() - bitmap.getHeight() * scale) / 2f);
        }
        center();
    }

    /** Centres a bitmap smaller than the view; a larger one is moved so no gap shows at an edge. */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            zoomMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getDisplayMatrix());
    }

    private static float offset(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
