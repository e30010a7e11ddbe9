/*
 * Displays one bitmap, or two placed side by side, in a view the user can pan and pinch-zoom, with
 * optional gradient shadows around the pages. The state is a scale plus a position kept in bitmap
 * units. draw(Canvas) turns that state into a translate-then-scale matrix, and getMinX, getMaxX,
 * getMinY and getMaxY bound the position for the current scale. Pinches change the scale around
 * the fingers, other gestures go to a separate listener, and lifting the first finger runs
 * validatePosition, which clamps scale and position and eases to the result with a timer-driven
 * smoothMove. setBitmap recomputes the page offsets, the shadows and the minimum scale, and any
 * layout pass resets the view to that minimum scale.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class ZoomView extends View {

    private static final String TAG = "ZoomView";

    private final Paint paint = new Paint();

    /**
     * Reused on every draw; setTranslate rebuilds it each time, so nothing carries over between
     * frames.
     */
    private Matrix matrix = new Matrix();
    /**
     * Screen pixels per bitmap pixel. validatePosition overwrites it briefly while computing
     * bounds and restores it before moving.
     */
    private float scale = 1;
    /**
     * Paddings in screen pixels on each side: getContentWidth and getContentHeight subtract them
     * twice, draw adds them divided by the scale to the translation, and createShadows takes the
     * band width from them.
     */
    private float mHeightPadding;
    private float mWidthPadding;
    private GestureDetector gestureDetector;
    /**
     * Translation of the bitmap area in bitmap units, applied before scaling, so screen x =
     * (position.x + widthPadding / scale + bitmap x) * scale; negative values shift the content
     * left or up.
     */
    private PointF position = new PointF(0, 0);
    private ScaleGestureDetector scaleGestureDetector;
    private boolean displayShadow;
    /**
     * Eight edge and corner gradients from createShadows; null when there is no bitmap or the band
     * width rounds to zero.
     */
    private ShadowRectAndShader[] mShadows;
    private Bitmap mPrimaryBitmap;
    private Bitmap mSecondaryBitmap;

    /**
     * Margins around the bitmaps in bitmap units. They count toward getBitmapAreaWidth and
     * getBitmapAreaHeight, and bitmaps and shadows are drawn shifted by the left and top values.
     */
    private float mContentLeftMargin;
    private float mContentRightMargin;
    private float mContentTopMargin;
    private float mContentBottomMargin;

    /**
     * Vertical offsets that centre the shorter of the two bitmaps against the taller one; set by
     * setBitmap.
     */
    private float mPrimaryBitmapTopOffset;
    private float mSecondaryBitmapTopOffset;
    /**
     * When true, pinching below the minimum scale keeps shrinking at a damped rate instead of
     * stopping, and finger-up springs back through validatePosition.
     */
    private boolean mAllowOverShrink = true;
    /**
     * Set when a pinch begins and cleared only on the first pointer's ACTION_UP, so onTouchEvent
     * returns false for the whole gesture even after the scale detector finishes.
     */
    private boolean mScaling;
    private float mShadowDecreasePercentage;
    private ContentMode contentMode;
    private HorizontalAlign mHorizontalAlign;
    private VerticalAlign mVerticalAlign;
    /**
     * Multiplier applied to every minimum scale; also the minimum itself while no bitmap is set.
     */
    private float mDefaultScale;
    private float mMaximumScale;

    /**
     * Outer margins in screen pixels. getMaxX and getMaxY divide the left and top ones by the
     * scale, letting the content be pulled that far past its top-left edge; the right and bottom
     * ones reduce the visible size used by getMinX and getMinY.
     */
    private float mLeftMargin;
    private float mRightMargin;
    private float mTopMargin;
    private float mBottomMargin;
    private Scroller mScroller;
    /**
     * Timer of the latest smoothMove; queued steps compare against it to tell whether they still
     * belong to the current move.
     */
    private Timer moveTimer;

    private Handler handler;

    /**
     * While true, onTouchEvent still does its ACTION_UP and ACTION_DOWN bookkeeping but passes
     * nothing to the gesture detectors.
     */
    private boolean mLockingTouchEvent;
    private boolean mMarginEnabledOnlyWhenTheScaleIsZoomed;

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public ZoomView(final Context context) {
        super(context);

        this.setDrawingCacheEnabled(false);

        // Bound to the constructing thread's looper; smoothMove posts each step from its timer
        // thread back through it.
        handler = new Handler();

        // The linear interpolator makes scroller positions advance at a constant rate;
        // computeScroll follows them.
        mScroller = new Scroller(getContext(), new LinearInterpolator());

        // Must be set before setContentMode below runs resetPositionAndScale, because with no
        // bitmap getMinimumScale returns this value.
        mDefaultScale = 1;

        // Non-pinch gestures go to SimpleZoomViewOnGestureListener, which is given this view;
        // onTouchEvent feeds it only events whose first pointer has id 0.
        gestureDetector = new GestureDetector(context, new SimpleZoomViewOnGestureListener(this));

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Bitmap-space anchor captured once per pinch; each onScale rebuilds position from it,
            // so errors do not accumulate across events.
            private PointF focusAnchor;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The anchor is position minus the focus point in bitmap units, less a margin
                // term, which is the negated bitmap coordinate of the point under the fingers.
                focusAnchor = getImagePositionFromDisplayPosition(new PointF(detector.getFocusX(), detector.getFocusY()));
                LogUtil.v(TAG, "onScaleBegin:" + focusAnchor.x + "," + focusAnchor.y);
                mScaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleToFocus(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Ends a pinch by clamping scale and position with a smooth move; mScaling stays
                // set until the finger-up event.
                validatePosition();
            }

            private void scaleToFocus(final ScaleGestureDetector detector) {
                // getScaleFactor is the span ratio since the previous event, so multiplying it in
                // compounds over the gesture.
                float newScale = getScale() * detector.getScaleFactor();

                // Example: minimum 1.08, scale 1.1 and factor 0.9 give 0.99, which is below the
                // minimum; with over-shrink allowed the tempered factor is used instead, otherwise
                // the scale stops at 1.08.
                if (newScale <= getMinimumScale()) {
                    if (mAllowOverShrink) {
                        newScale = getScale() * getTemperedScaleFactor(detector);
                    } else {
                        newScale = getMinimumScale();
                    }
                }
                setScale(newScale);
                // Adding the focus in bitmap units at the new scale keeps the same content point
                // under the moving fingers; example: anchor -300, focus 540 and scale 2 give
                // position.x -30.
                position.x = focusAnchor.x + detector.getFocusX() / getScale();
                position.y = focusAnchor.y + detector.getFocusY() / getScale();
                onDraw();
            }
        });

        // These setters run before any bitmap exists, so setContentMode resets to scale
        // mDefaultScale and position (0, 0).
        setDisplayShadow(true);
        setShadowDecreasePercentage(0.85f);
        setMaximumScale(3);
        setContentMode(ContentMode.ASPECT_FIT);
        setHorizontalAlign(HorizontalAlign.CENTER);
        setVerticalAlign(VerticalAlign.MIDDLE);
    
    }

    public ContentMode getContentMode() {
        return contentMode;
    }

    /**
     * The mode decides the minimum scale, so scale and position are reset to match it.
     */
    public void setContentMode(final ContentMode contentMode) {
        this.contentMode = contentMode;
        resetPositionAndScale();
    }

    /**
     * The framework calls this while drawing. While mScroller is animating, it moves to the
     * scroller's current point and invalidates so the next frame continues; it does nothing once
     * the animation ends or is aborted.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            LogUtil.v(TAG, "computeScroll");
            moveTo(mScroller.getCurrX(), mScroller.getCurrY()); // 再描画が呼び出される
            invalidate();
        }
    }

    /**
     * Takes no canvas and paints nothing itself; it only schedules draw(Canvas), and every
     * position or scale change calls it.
     */
    public void onDraw() {
        LogUtil.v(TAG, "onDraw");

        invalidate();
    }

    /**
     * Overrides draw itself and fills white first, so any area outside the bitmaps stays white;
     * with no primary bitmap only the background is painted.
     */
    public void draw(final Canvas canvas) {
        final int backgroundColor = Color.WHITE;
        canvas.drawColor(backgroundColor);

        Bitmap primaryBitmap = mPrimaryBitmap;

        if (primaryBitmap == null) {
            return;
        }

        // Padding is in screen pixels, so it is divided by the scale to join position in bitmap
        // units before the matrix scales everything back.
        final float modifiedWidthPadding = getWidthPadding() / getScale();
        final float modifiedHeightPadding = getHeightPadding() / getScale();
        final float xPosition = position.x + modifiedWidthPadding;
        final float yPosition = position.y + modifiedHeightPadding;

        // Translating first and then calling postScale maps a bitmap point p to (p + translation)
        // * scale; example: position.x -460, no padding and scale 2 put bitmap x 1000 at screen x
        // 1080.
        matrix.setTranslate(xPosition, yPosition);
        matrix.postScale(getScale(), getScale());

        // Filtering smooths the bitmap when it is drawn scaled.
        paint.setFilterBitmap(true);

        canvas.concat(matrix);

        // Coordinates here are bitmap units, because the canvas now carries the matrix.
        canvas.drawBitmap(primaryBitmap, mContentLeftMargin, mContentTopMargin + mPrimaryBitmapTopOffset, paint);

        Bitmap secondaryBitmap = mSecondaryBitmap;
        if (secondaryBitmap != null) {
            // The secondary page starts right after the primary's width; both are shifted by the
            // content left margin.
            float x = mContentLeftMargin + primaryBitmap.getWidth();
            float y = mContentTopMargin + mSecondaryBitmapTopOffset;
            canvas.drawBitmap(secondaryBitmap, x, y, paint);
        }

        // Shadows are drawn last, in the same transformed space, so they scale and pan with the
        // pages; their rects and shaders already include the content margins.
        if (displayShadow && mShadows != null) {
            // 影
            for (ShadowRectAndShader e : mShadows) {
                final Paint paint = new Paint();
                paint.setShader(e.shader);
                canvas.drawRect(e.rect, paint);
            }
        }
    }

    /**
     * Used by the pinch-end and finger-up paths; always animates.
     */
    private void validatePosition() {
        validatePosition(true);
    }

    /**
     * Works on a copy of position and changes the real fields only in the final move. The steps
     * run in order: pull an over-maximum scale back around the view centre, clamp to the bounds,
     * fall back to the default view when below the minimum scale, then apply alignment when the
     * content is smaller than the view. With smooth false it jumps there, and moveTo ignores moves
     * within the same whole unit.
     */
    public void validatePosition(final boolean smooth) {
        final PointF validatePosition = new PointF(position.x, position.y);
        final float validateScale = getScale();

        // Over the maximum, center holds the negated bitmap coordinate at the view centre;
        // converting it back at the maximum scale keeps that content point centred.
        if (getScale() > getMaximumScale()) {
            final PointF center = new PointF();

            center.x = validatePosition.x - getContentWidth() / getScale() / 2.0f;
            center.y = validatePosition.y - getContentHeight() / getScale() / 2.0f;

            // scale is overwritten here so that getMinX through getMaxY and the conversion below
            // use the target scale; it is restored before moving.
            scale = getMaximumScale();

            final PointF tLPosition = getLeftTopPositionFromCenterPosition(center);

            validatePosition.x = tLPosition.x;
            validatePosition.y = tLPosition.y;
        }

        // Example: a bitmap area 1000 wide, a view 1080 wide, no margins and scale 2 give minX
        // -460 and maxX 0, so a position.x of -600 becomes -460 and one of 50 becomes 0.
        final float minX = getMinX();
        final float minY = getMinY();
        final float maxX = getMaxX();
        final float maxY = getMaxY();

        LogUtil.v(TAG, "validatePosition minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY);

        if (validatePosition.x < minX) {
            validatePosition.x = minX;
        }
        if (validatePosition.y < minY) {
            validatePosition.y = minY;
        }
        if (validatePosition.x > maxX) {
            validatePosition.x = maxX;
        }
        if (validatePosition.y > maxY) {
            validatePosition.y = maxY;
        }

        // Compared against the scale before correction. A pinch that ended below the minimum
        // returns to the default position at minimum scale, replacing the clamped values.
        if (validateScale < getMinimumScale()) {
            validatePosition.set(getDefaultPosition());
            scale = getMinimumScale();
        }

        // True when the content, in bitmap units, is narrower than the view by more than the left
        // allowance; the gap is then placed by the horizontal alignment. Example: view 1080, scale
        // 1.08 and area 800 leave a gap of 200, so CENTER puts x at 100, RIGHT at 200, and LEFT at
        // maxX.
        if (getContentWidth() / getScale() - getBitmapAreaWidth() > maxX) {
            switch (mHorizontalAlign) {
            case LEFT:
                validatePosition.x = maxX;
                break;
            case CENTER:
                validatePosition.x = ((getContentWidth() / scale) - getBitmapAreaWidth()) / 2;
                break;
            case RIGHT:
                validatePosition.x = (getContentWidth() / scale) - getBitmapAreaWidth();
                break;
            }
        }

        // Same rule vertically, using the vertical alignment.
        if (getContentHeight() / scale - getBitmapAreaHeight() > maxY) {
            switch (mVerticalAlign) {
            case TOP:
                validatePosition.y = maxY;
                break;
            case MIDDLE:
                validatePosition.y = ((getContentHeight() / scale) - getBitmapAreaHeight()) / 2;
                break;
            case BOTTOM:
                validatePosition.y = (getContentHeight() / scale) - getBitmapAreaHeight();
                break;
            }
        }

        // The current scale is put back so that smoothMove interpolates from it to the target held
        // in tmpScale.
        final float tmpScale = scale;
        scale = validateScale;

        if (smooth) {
            smoothMove(validatePosition, tmpScale);
        } else {
            setScale(tmpScale);
            moveTo(validatePosition.x, validatePosition.y);
        }
    }

    /**
     * Lowest allowed position.x, where the content's right edge just reaches the view width less
     * the right margin. Example: area 1000, view 1080 and scale 2 give -(1000 - 540) = -460; when
     * the content fits, the result is zero or positive.
     */
    public float getMinX() {
        return (getBitmapAreaWidth() - ((getWidth() - getRightMargin()) / getScale())) * -1;
    }

    /**
     * Same bound vertically, using height and the bottom margin.
     */
    public float getMinY() {
        return (getBitmapAreaHeight() - (getHeight() - getBottomMargin()) / getScale()) * -1;
    }

    public float getMaxX() {
        return getMaxX(getScale());
    }

    /**
     * Highest allowed position.x: the left margin in bitmap units at the given scale, or zero
     * while the margins read as 0.
     */
    public float getMaxX(final float scale) {
        return getLeftMargin() / scale;
    }
    
    public float getMaxY() {
        return getMaxY(getScale());
    }
    
    public float getMaxY(final float scale) {
        return getTopMargin() / scale;
    }

    public boolean isPositionIsValid(final PointF position) {
        return isXPositionIsValid(position.x) && isYPositionIsValid(position.y);
    }

    /**
     * Inclusive range check against getMinX and getMaxX; it logs the primary bitmap's width, so a
     * primary bitmap must be set.
     */
    public boolean isXPositionIsValid(final float x) {
        final float min = getMinX();
        final float max = getMaxX();

        LogUtil.v(TAG, "isXPositionIsValid x=" + x + ", min=" + min + ", max=" + max + ", bw=" + mPrimaryBitmap.getWidth() + ", w=" + getWidth() + " rmargin="
                + getRightMargin() + ", scale=" + getScale());

        if (x < min) {
            return false;
        }
        if (x > max) {
            return false;
        }
        return true;
    }

    public boolean isYPositionIsValid(final float y) {
        final float min = getMinY();
        final float max = getMaxY();

        if (y < min) {
            return false;
        }
        if (y > max) {
            return false;
        }

        return true;
    }

    /**
     * Inclusive check of the scale against the minimum and maximum.
     */
    public boolean isScaleIsValid(final float scale) {
        if (scale < getMinimumScale()) {
            return false;
        }

        if (scale > getMaximumScale()) {
            return false;
        }

        return true;
    }

    /**
     * Returns false while a pinch is active or mScaling is set; otherwise returns the gesture
     * listener's result.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        LogUtil.v(TAG, "onTouch" + event.toString());

        if (mPrimaryBitmap == null) {
            return false;
        }

        // Only the first pointer's release ends a gesture and brings the view back into bounds; an
        // out-of-range position or scale also aborts mScroller first.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerId(0) == 0) {
            mScaling = false;

            if (!isXPositionIsValid(position.x) || !isYPositionIsValid(position.y) || !isScaleIsValid(scale)) {
                mScroller.abortAnimation();
            }

            validatePosition();
        }

        // A new touch stops any fling or smooth move in progress.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mScroller.abortAnimation();
            if (moveTimer != null) {
                moveTimer.cancel();
                moveTimer = null;
            }
        }

        // The up and down handling above runs even while locked, so a locked view still settles
        // and stops moving, but no detector sees the event.
        if (mLockingTouchEvent) {
            return false;
        }

        // Exceptions from the scale detector are logged and dropped, so the event still reaches
        // the rest of the method.
        try {
            scaleGestureDetector.onTouchEvent(event);
        } catch (final Exception e) {
            LogUtil.e(TAG, e.toString());
        }

        // Despite its name, true here means no pinch is active.
        final boolean inProgress = !(scaleGestureDetector.isInProgress() || mScaling);
        // Events whose first pointer id is not 0 skip the gesture detector and count as handled.
        final boolean gestureDetector = event.getPointerId(0) == 0 ? this.gestureDetector.onTouchEvent(event) : true;

        return inProgress && gestureDetector;
    }

    /**
     * Runs the normal dispatch but reports every event as consumed, whatever onTouchEvent
     * returned.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        super.dispatchTouchEvent(event);
        return true;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Plain setter with no clamping and no redraw; callers redraw or validate themselves.
     */
    public void setScale(final float scale) {
        this.scale = scale;
    }

    /**
     * Returns the live object, so changing its fields moves the view at the next draw.
     */
    public PointF getPosition() {
        return position;
    }

    /**
     * Stores the given object itself, so later changes through either reference affect both.
     */
    public void setPosition(final PointF position) {
        this.position = position;
    }

    /**
     * Also runs before a bitmap exists; it then yields scale mDefaultScale and position (0, 0).
     */
    public void resetPositionAndScale() {
        scale = getMinimumScale();
        position = getDefaultPosition();
        onDraw();
    }

    /**
     * Position that aligns the content at minimum scale: LEFT and TOP give 0, RIGHT and BOTTOM the
     * full difference between the view size in bitmap units and the area size, CENTER and MIDDLE
     * half of it. Example: view 1080x1920, area 1000x1500 and minimum 1.08, centred, give x 0 and
     * y (1777.8 - 1500) / 2 ≈ 138.9.
     */
    public PointF getDefaultPosition() {
        PointF position = new PointF(0, 0);

        if (mPrimaryBitmap == null) {
            return position;
        }
        LogUtil.v(TAG, "DefaultPosition... cw=" + getContentWidth() + ", ch=" + getContentHeight() + ", sc=" + getMinimumScale());

        // Before layout the height is zero, and the origin is returned.
        if (getContentHeight() < 1) {
            return position;
        }

        if (getHorizontalAlign() != HorizontalAlign.LEFT) {
            // Both branches yield the view size in bitmap units minus the area size, which is
            // negative when the area is larger.
            if (getContentWidth() / getMinimumScale() > getBitmapAreaWidth()) {
                position.x = (getContentWidth() / getMinimumScale() - getBitmapAreaWidth());
            } else {
                position.x = (getBitmapAreaWidth() - getContentWidth() / getMinimumScale()) * -1;
            }

            if (getHorizontalAlign() == HorizontalAlign.CENTER) {
                position.x /= 2;
            }
        }

        if (getVerticalAlign() != VerticalAlign.TOP) {
            if (getContentHeight() / getMinimumScale() > getBitmapAreaHeight()) {
                position.y = (getContentHeight() / getMinimumScale() - getBitmapAreaHeight());
            } else {
                position.y = (getBitmapAreaHeight() - getContentHeight() / getMinimumScale()) * -1;
            }

            if (getVerticalAlign() == VerticalAlign.MIDDLE) {
                position.y /= 2;
            }
        }

        LogUtil.v(TAG, "DefaultPosition:" + position.x + ", " + position.y + ", " + getWidth() + ", " + getHeight());

        return position;
    }

    public void setBitmap(final Bitmap bitmap) {
        setBitmap(bitmap, null);
    }

    /**
     * The view owns its bitmaps: the previous ones are recycled first, so a caller must not keep
     * using them or pass in a bitmap that is currently set. The secondary may be null; the primary
     * is read without a check when a secondary is given.
     */
    public void setBitmap(final Bitmap primary, final Bitmap secondary) {
        LogUtil.v(TAG, "setBitmap:" + getHeight());
        try {
            clearBitmaps();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mPrimaryBitmap = primary;
        mSecondaryBitmap = secondary;

        mSecondaryBitmapTopOffset = 0;
        mPrimaryBitmapTopOffset = 0;

        if (mSecondaryBitmap != null) {
            final float primaryHeight = mPrimaryBitmap.getHeight();
            final float secondaryHeight = mSecondaryBitmap.getHeight();

            // Example: a primary 1500 high and a secondary 1600 high put the primary 50 lower, so
            // both are centred on the taller height.
            if (secondaryHeight > primaryHeight) {
                mPrimaryBitmapTopOffset = (secondaryHeight - primaryHeight) / 2.0f;
            } else if (primaryHeight > secondaryHeight) {
                mSecondaryBitmapTopOffset = (primaryHeight - secondaryHeight) / 2.0f;
            }
        }

        // Shadows depend on the new sizes and the minimum scale; the reset comes last so that
        // scale and position match the new area.
        createShadows();

        resetPositionAndScale();
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(final GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Scale at which the bitmap area fits the view under contentMode, times mDefaultScale.
     * Example: view 1080x1920 and area 1000x1500 give 1.08 for ASPECT_FIT (the smaller of 1.08 and
     * 1.28), 1.28 for ASPECT_FILL, 1.08 for WIDTH_FIT and 1.28 for HEIGHT_FIT.
     */
    public float getMinimumScale() {
        if (mPrimaryBitmap == null) {
            LogUtil.v(TAG, "BitmapIsNull");
            return mDefaultScale;
        }
        float scale = 0;
        switch (contentMode) {
        case ASPECT_FILL:
            scale = Math.max(getContentWidth() / getBitmapAreaWidth(), getContentHeight() / getBitmapAreaHeight());
            break;
        case ASPECT_FIT:
            scale = Math.min(getContentWidth() / getBitmapAreaWidth(), getContentHeight() / getBitmapAreaHeight());
            break;
        case WIDTH_FIT:
            scale = getContentWidth() / getBitmapAreaWidth();
            break;
        case HEIGHT_FIT:
            scale = getContentHeight() / getBitmapAreaHeight();
            break;
        case NONE:
            scale = 1;
        }

        // A zero or negative ratio, as with an unmeasured view or padding wider than the view,
        // falls back to 1.
        if (scale <= 0) {
            scale = 1;
        }

        scale *= mDefaultScale;

        return scale;
    }

    /**
     * Reports whether width is the limiting dimension. For the aspect modes it compares the two
     * ratios, and ASPECT_FILL inverts the answer because it uses the larger ratio; NONE follows
     * the ASPECT_FIT rule.
     */
    public boolean isWidthFit() {
        if (contentMode == ContentMode.WIDTH_FIT) {
            return true;
        }

        if (contentMode == ContentMode.HEIGHT_FIT) {
            return false;
        }

        final boolean widthIsSmaller = (getContentWidth() / getBitmapAreaWidth() < getContentHeight() / getBitmapAreaHeight());

        if (contentMode == ContentMode.ASPECT_FILL) {
            return !widthIsSmaller;
        }

        return widthIsSmaller;
    }

    /**
     * Converts a view point into an anchor: position minus the point in bitmap units, less the
     * left or top margin scaled by the zoom relative to the minimum. Adding a display point
     * divided by a new scale to this anchor gives the position that keeps that content point under
     * it.
     */
    public PointF getImagePositionFromDisplayPosition(final PointF displayPosition) {
        final PointF result = new PointF();
        result.x = position.x - getLeftMargin() / (getScale() / getMinimumScale()) - (displayPosition.x / getScale());
        result.y = position.y - getTopMargin() / (getScale() / getMinimumScale()) - (displayPosition.y / getScale());

        return result;
    }

    public PointF getLeftTopPositionFromCenterPosition(final PointF centerPosition) {
        return getLeftTopPositionFromCenterPosition(centerPosition, getScale());
    }

    /**
     * Inverse of getCenterPosition. It adds back half the view, less the outer margins, in bitmap
     * units at the given scale, plus the left or top margin at the current scale. With no margins
     * and an unchanged scale it returns the position the centre came from. When the content is
     * narrower than the view, the alignment rule from validatePosition overrides the result.
     */
    public PointF getLeftTopPositionFromCenterPosition(final PointF centerPosition, final float scale) {
        float rx = centerPosition.x + getLeftMargin() / getScale() + (getContentWidth() - getLeftMargin() - getRightMargin()) / scale / 2.0f;
        float ry = centerPosition.y + getTopMargin() / getScale() + (getContentHeight() - getTopMargin() - getBottomMargin()) / scale / 2.0f;

        if (getContentWidth() / scale - getBitmapAreaWidth() > getMaxX(scale)) {
            switch (mHorizontalAlign) {
            case LEFT:
                rx = getMaxX(scale);
                break;
            case CENTER:
                rx = ((getContentWidth() / scale) - getBitmapAreaWidth()) / 2;
                break;
            case RIGHT:
                rx = (getContentWidth() / scale) - getBitmapAreaWidth();
                break;
            }
        }

        if (getContentHeight() / scale - getBitmapAreaHeight() > getMaxY(scale)) {
            switch (mVerticalAlign) {

            case TOP:
                ry = getMaxY(scale);
                break;
            case MIDDLE:
                ry = ((getContentHeight() / scale) - getBitmapAreaHeight()) / 2;
                break;
            case BOTTOM:
                ry = (getContentHeight() / scale) - getBitmapAreaHeight();
                break;
            }
        }

        return new PointF(rx, ry);
    }

    public void smoothMove(PointF point) {
        smoothMove(point, getScale());
    }

    /**
     * Animates position and scale linearly from their current values to the target in steps of one
     * twentieth, one step every 15 ms, and finishes by setting the exact target; starting another
     * move cancels this one. Example: moving x from 0 to -100 adds -5 per step. Returns at once
     * when already at the target.
     */
    public void smoothMove(final PointF smoothPoint, final float smoothScale) {
        if (position.x == smoothPoint.x && position.y == smoothPoint.y && getScale() == smoothScale) {
            return;
        }

        // Cancelling stops future runs, but steps already posted to the handler still arrive; the
        // moveTimer check drops them.
        if (moveTimer != null) {
            moveTimer.cancel();
        }

        // finalづけとけば必要ないかも
        final PointF point = smoothPoint;
        final float smoothScale2 = smoothScale;
        // The scroller is stopped so that computeScroll does not move the view at the same time.
        mScroller.abortAnimation();

        final float DivisionsCount = 20.0f;
        final float sx = (point.x - position.x) * (1.0f / DivisionsCount);
        final float sy = (point.y - position.y) * (1.0f / DivisionsCount);
        final float dc = (smoothScale - getScale()) * (1.0f / DivisionsCount);

        LogUtil.v("ZoomViewer", String.format("SmoothPoint:%.4f, %.4f, %.4f", point.x, position.x, sx));

        final Timer timer = new Timer();
        moveTimer = timer;

        // Runs on the Timer thread and posts each step to the UI thread through handler, where
        // position and scale are written and the view redrawn; steps of a replaced move are skipped.
        TimerTask timerTask = new TimerTask() {
            float mRemainingProgress = 1.0f;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moveTimer != timer) {
                            return;
                        }
                        position.x += sx;
                        position.y += sy;
                        scale += dc;

                        // The end is detected by this counter reaching zero, and the last step
                        // sets the exact target, so rounding in the increments leaves no residual
                        // error.
                        mRemainingProgress -= 1.0f / DivisionsCount;
                        LogUtil.v("ZoomViewer", String.format("SmoothTimer:%.4f, %.4f, %.4f, %.4f", point.x, sx, position.x, mRemainingProgress));
                        if (mRemainingProgress <= 0) {
                            position.x = point.x;
                            position.y = point.y;
                            scale = smoothScale2;
                            timer.cancel();
                        }

                        onDraw();
                    }
                });
            }
        };

        // The first step runs after 15 ms and then every 15 ms, on the timer's own thread.
        timer.schedule(timerTask, 15, 15);
    }

    /**
     * Compares whole parts only, so a move from 10.2 to 10.9 is ignored and returns false with no
     * redraw; returns true when it moved and redrew.
     */
    public boolean moveTo(final float x, final float y) {
        if (((int) x) == ((int) position.x) && ((int) y) == ((int) position.y)) {
            return false;
        }

        LogUtil.v(TAG, "moveTo " + x + ", " + y);
        position.x = x;
        position.y = y;

        onDraw();

        return true;
    }

    /**
     * Zooms so that the content point under tappedPosition lands at the centre of the view inside
     * its outer margins at nextScale. The result is not clamped to the bounds, and the method
     * always returns false.
     */
    public boolean zoomWithPoint(final PointF tappedPosition, final float nextScale) {
        PointF zoomPoint = getImagePositionFromDisplayPosition(tappedPosition);

        setScale(nextScale);
        position = getLeftTopPositionFromCenterPosition(zoomPoint);

        LogUtil.v("ZoomViewer", "TAP:" + position.x + "," + position.y);

        onDraw();

        return false;
    }

    /**
     * Unlocking clears the flag before the synthetic cancel so that onTouchEvent passes the cancel
     * to the detectors, ending any gesture they still track; locking just sets the flag.
     */
    public void lockTouchEvent(final boolean lock) {
        if (mLockingTouchEvent && !lock) {
            //キャンセルさせる
            mLockingTouchEvent = false;
            onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        mLockingTouchEvent = lock;
    }

    /**
     * Moves the span only a third of its change: factor = (previous + (current - previous) / 3) /
     * previous. Example: previous 300 and current 240 give 280 / 300 ≈ 0.933 instead of 0.8.
     */
    private static float getTemperedScaleFactor(ScaleGestureDetector scaleGestureDetector) {
        float previousSpan = scaleGestureDetector.getPreviousSpan();
        float currentSpan = scaleGestureDetector.getCurrentSpan();

        // 現在の指の間隔から差の2/3を引き、縮小の変化を和らげる。
        float temperedFingerDiffBasis = currentSpan;
        float fingerDiffDiff = currentSpan - previousSpan;
        float temperedFingerDiffDiff = fingerDiffDiff * 2 / 3;
        float temperedFingerDiffCurrent = temperedFingerDiffBasis - temperedFingerDiffDiff;
        float temperedScaleFactor = temperedFingerDiffCurrent / previousSpan;

        return temperedScaleFactor;
    }

    public boolean isDisplayShadow() {
        return displayShadow;
    }

    public void setDisplayShadow(final boolean displayShadow) {
        this.displayShadow = displayShadow;
    }

    /**
     * View width minus padding on both sides, in screen pixels; zero or negative before layout.
     */
    public float getContentWidth() {
        return getWidth() - getWidthPadding() * 2;
    }

    public float getContentHeight() {
        return getHeight() - getHeightPadding() * 2;
    }

    /**
     * Width of both bitmaps plus the content margins, in bitmap units; requires a primary bitmap.
     */
    public float getBitmapAreaWidth() {
        final float imageWidth = mSecondaryBitmap == null ? mPrimaryBitmap.getWidth() : mPrimaryBitmap.getWidth() + mSecondaryBitmap.getWidth();

        return imageWidth + mContentLeftMargin + mContentRightMargin;
    }

    /**
     * Height of the taller bitmap plus the content margins.
     */
    public float getBitmapAreaHeight() {
        float imageHeight;
        if (mSecondaryBitmap == null) {
            imageHeight = mPrimaryBitmap.getHeight();
        } else {
            imageHeight = Math.max(mPrimaryBitmap.getHeight(), mSecondaryBitmap.getHeight());
        }

        return imageHeight + mContentTopMargin + mContentBottomMargin;
    }

    public float getWidthPadding() {
        return mWidthPadding;
    }

    /**
     * The shadow band width derives from the padding, so shadows are rebuilt; position and scale
     * are not reset here.
     */
    public void setWidthPadding(final float widthPadding) {
        mWidthPadding = widthPadding;
        createShadows();
    }

    public float getShadowDecreasePercentage() {
        return mShadowDecreasePercentage;
    }

    public void setShadowDecreasePercentage(final float shadowDecreasePercentage) {
        mShadowDecreasePercentage = shadowDecreasePercentage;
    }

    /**
     * Always true above the minimum scale, and the view is invalidated on every call. At minimum
     * scale it tests one step in the given direction against getMinX and getMaxX, adding the
     * padding in bitmap units when the step falls below the minimum. Example: content that fits
     * exactly gives minX = maxX = 0, so with no padding a step to 1 or -1 is invalid and the
     * method returns false.
     */
    @Override
    public boolean canScrollHorizontally(final int direction) {
        if (mPrimaryBitmap == null) {
            return false;
        }

        invalidate();

        final float paddingMargin = getWidthPadding() / getScale();

        if (getScale() > getMinimumScale()) {
            LogUtil.v(TAG, "canScrollHorizontally " + true + " scale=" + getScale() + ", minScale=" + getMinimumScale());
            return true;
        }

        float a = position.x + direction;

        if (a < getMinX()) {
            a += paddingMargin;
        }

        final boolean res = isXPositionIsValid(a);

        LogUtil.v(TAG, "canScrollHorizontally dx=" + direction + ", a=" + a + ", res=" + res);

        return res;
    }

    /**
     * Same checks vertically, with getMinY, getMaxY and the height padding.
     */
    @Override
    public boolean canScrollVertically(final int direction) {
        if (mPrimaryBitmap == null) {
            return false;
        }

        invalidate();

        if (getScale() > getMinimumScale()) {
            LogUtil.v(TAG, "canScrollVertically " + true + " scale=" + getScale() + ", minScale=" + getMinimumScale());
            return true;
        }

        final float paddingMargin = getHeightPadding() / getScale();

        float a = position.y + direction;

        if (a < getMinY()) {
            a += paddingMargin;
        }

        final boolean res = isYPositionIsValid(a);

        LogUtil.v(TAG, "canScrollVertically dy=" + direction + ", a=" + a + ", res=" + res);
        
        return res;
    }

    public float getHeightPadding() {
        return mHeightPadding;
    }

    public void setHeightPadding(float heightPadding) {
        mHeightPadding = heightPadding;
        createShadows();
    }

    public float getMaximumScale() {
        return mMaximumScale;
    }

    public void setMaximumScale(final float maximumScale) {
        mMaximumScale = maximumScale;
    }

    /**
     * Every layout pass, changed or not, returns the view to minimum scale and the default
     * position, discarding any zoom.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        LogUtil.v(TAG, "onLayoutReset:" + getHeight());
        super.onLayout(changed, left, top, right, bottom);
        resetPositionAndScale();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    public HorizontalAlign getHorizontalAlign() {
        return mHorizontalAlign;
    }

    public void setHorizontalAlign(final HorizontalAlign horizontalAlign) {
        this.mHorizontalAlign = horizontalAlign;
    }

    public VerticalAlign getVerticalAlign() {
        return mVerticalAlign;
    }

    public void setVerticalAlign(final VerticalAlign verticalAlign) {
        this.mVerticalAlign = verticalAlign;
    }

    /**
     * Builds the shadows in bitmap units around the whole bitmap area, both pages included. The
     * band width is the mean of the two paddings divided by the minimum scale, so at minimum zoom
     * it covers about that many screen pixels. Example: paddings 20 and 40 at minimum scale 1.5
     * give a band 20 units wide. Nothing is built when the band rounds to zero, as with zero
     * padding.
     */
    private void createShadows() {
        final Bitmap primarybitmap = mPrimaryBitmap;
        mShadows = null;

        if (primarybitmap != null) {
            final float shadowWidth = (getWidthPadding() + getHeightPadding()) / 2;
            final int imageWidth = (int) (shadowWidth / getMinimumScale());
            int imageHeight = primarybitmap.getHeight();
            int bitmapWidth = primarybitmap.getWidth();
            int imageRight = bitmapWidth;

            if (mSecondaryBitmap != null) {
                bitmapWidth += mSecondaryBitmap.getWidth();
                imageRight = bitmapWidth;
                imageHeight = Math.max(imageHeight, mSecondaryBitmap.getHeight());


                LogUtil.v(TAG, "createShadows with secondary bitmap. w=" + bitmapWidth);
            }

            if (imageWidth > 0 && bitmapWidth > 0 && imageHeight > 0) {
                // e is the band width, a and b the left and right edges of the right-hand strip,
                // and c the bottom of the lower strip. Edge strips use linear gradients running
                // outward across the band; corners use radial gradients centred on the bitmap
                // corner with radius e.
                final int e = imageWidth;
                final float a = bitmapWidth;
                final float b = bitmapWidth + e;
                final float c = imageHeight + e;

                final ArrayList<ShadowRectAndShader> shadows = new ArrayList<ShadowRectAndShader>();

                // right
                shadows.add(new ShadowRectAndShader(new RectF(a, 0, b, imageHeight), imageRight, 0, bitmapWidth + e, 0));

                // bottom
                shadows.add(new ShadowRectAndShader(new RectF(0, imageHeight, a, c), 0, imageHeight, 0, imageHeight + e));

                // left
                shadows.add(new ShadowRectAndShader(new RectF(-e, 0, 0, imageHeight), 0, 0, -e, 0));

                // top
                shadows.add(new ShadowRectAndShader(new RectF(0, -e, a, 0), 0, 0, 0, -e));

                // right bottom 角丸
                shadows.add(new ShadowRectAndShader(new RectF(a, imageHeight, b, c), imageRight, imageHeight, e));

                // left bottom 角丸
                shadows.add(new ShadowRectAndShader(new RectF(-e, imageHeight, 0, c), 0, imageHeight, e));

                // left top 角丸
                shadows.add(new ShadowRectAndShader(new RectF(-e, -e, 0, 0), 0, 0, e));

                // right top 角丸
                shadows.add(new ShadowRectAndShader(new RectF(a, -e, b, 0), imageRight, 0, e));

                mShadows = shadows.toArray(new ShadowRectAndShader[shadows.size()]);
            }
        }
    }

    public float getDefaultScale() {
        return mDefaultScale;
    }

    /**
     * Stored only; it takes effect at the next reset, such as setBitmap or a layout pass.
     */
    public void setDefaultScale(final float defaultScale) {
        mDefaultScale = defaultScale;
    }

    /**
     * With mMarginEnabledOnlyWhenTheScaleIsZoomed set, each outer margin reads 0 until the scale
     * rises above the minimum.
     */
    public float getLeftMargin() {
        if (mMarginEnabledOnlyWhenTheScaleIsZoomed && getScale() <= getMinimumScale()) {
            return 0;
        }

        return mLeftMargin;
    }

    public void setLeftMargin(final float leftMargin) {
        mLeftMargin = leftMargin;
    }

    public float getRightMargin() {
        if (mMarginEnabledOnlyWhenTheScaleIsZoomed && getScale() <= getMinimumScale()) {
            return 0;
        }

        return mRightMargin;
    }

    public void setRightMargin(final float rightMargin) {
        mRightMargin = rightMargin;
    }

    public float getTopMargin() {
        if (mMarginEnabledOnlyWhenTheScaleIsZoomed && getScale() <= getMinimumScale()) {
            return 0;
        }

        return mTopMargin;
    }

    public void setTopMargin(final float topMargin) {
        mTopMargin = topMargin;
    }

    public float getBottomMargin() {
        if (mMarginEnabledOnlyWhenTheScaleIsZoomed && getScale() <= getMinimumScale()) {
            return 0;
        }

        return mBottomMargin;
    }

    public void setBottomMargin(final float bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    public Scroller getScroller() {
        return mScroller;
    }

    public float getContentLeftMargin() {
        return mContentLeftMargin;
    }

    /**
     * Content margins change the area size and the shadow offsets, so shadows are rebuilt and the
     * view is reset; the other three content-margin setters do the same.
     */
    public void setContentLeftMargin(final float contentLeftMargin) {
        mContentLeftMargin = contentLeftMargin;
        createShadows();
        resetPositionAndScale();
    }

    public float getContentRightMargin() {
        return mContentRightMargin;
    }

    public void setContentRightMargin(final float contentRightMargin) {
        mContentRightMargin = contentRightMargin;
        createShadows();
        resetPositionAndScale();
    }

    public float getContentTopMargin() {
        return mContentTopMargin;
    }

    public void setContentTopMargin(final float contentTopMargin) {
        mContentTopMargin = contentTopMargin;
        createShadows();
        resetPositionAndScale();
    }

    public float getContentBottomMargin() {
        return mContentBottomMargin;
    }

    public void setContentBottomMargin(final float contentBottomMargin) {
        mContentBottomMargin = contentBottomMargin;
        createShadows();
        resetPositionAndScale();
    }

    /**
     * Negated bitmap coordinate of the point at the view centre;
     * getLeftTopPositionFromCenterPosition turns it back into a position, possibly at another
     * scale.
     */
    public PointF getCenterPosition() {
        float centerX = position.x - getContentWidth() / getScale() / 2.0f;
        float centerY = position.y - getContentHeight() / getScale() / 2.0f;

        return new PointF(centerX, centerY);
    }

    public boolean isMarginEnabledOnlyWhenTheScaleIsZoomed() {
        return mMarginEnabledOnlyWhenTheScaleIsZoomed;
    }

    public void setMarginEnabledOnlyWhenTheScaleIsZoomed(final boolean marginEnabledOnlyWhenTheScaleIsZoomed) {
        mMarginEnabledOnlyWhenTheScaleIsZoomed = marginEnabledOnlyWhenTheScaleIsZoomed;
    }

    /**
     * True above the minimum scale; the margin getters use the same test.
     */
    public boolean isZoomed() {
        return getScale() > getMinimumScale();
    }

    /**
     * Rect and gradient for one shadow piece. Both constructors shift the given rect and the
     * gradient by the content left and top margins so that they line up with the drawn bitmaps;
     * the rect passed in is modified in place.
     */
    protected final class ShadowRectAndShader {
        /**
         * Runs from dark grey at the bitmap edge to white outward; with positions null the colours
         * are evenly spaced.
         */
        private final int colors[] = { 0xff333333, 0xff999999, 0xffcccccc, 0xffffffff };
        private final float[] positions = null;

        final RectF rect;
        final Shader shader;

        public ShadowRectAndShader(RectF rect, int x, int y, int radius) {
            this.rect = rect;
            this.rect.offset(mContentLeftMargin, mContentTopMargin);
            final int tx = (int) (x + mContentLeftMargin), ty = (int) (y + mContentTopMargin);
            shader = new RadialGradient(tx, ty, radius, colors, positions, Shader.TileMode.CLAMP);
        }

        public ShadowRectAndShader(RectF rect, int x0, int y0, int x1, int y1) {
            this.rect = rect;
            this.rect.offset(mContentLeftMargin, mContentTopMargin);
            final int tx0 = (int) (x0 + mContentLeftMargin), tx1 = (int) (x1 + mContentLeftMargin);
            final int ty0 = (int) (y0 + mContentTopMargin), ty1 = (int) (y1 + mContentTopMargin);
            shader = new LinearGradient(tx0, ty0, tx1, ty1, colors, positions, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Recycles both bitmaps unless they are already recycled and clears the references; afterwards
     * draw paints only the background and onTouchEvent returns false.
     */
    public void clearBitmaps() throws Throwable
    {
        LogUtil.d("View", "ZoomView finarize");
        if (mPrimaryBitmap != null) {
            if (!mPrimaryBitmap.isRecycled()) {
                mPrimaryBitmap.recycle();
            }
            mPrimaryBitmap = null;
        }

        if (mSecondaryBitmap != null) {
            if (!mSecondaryBitmap.isRecycled()) {
                mSecondaryBitmap.recycle();
            }
            mSecondaryBitmap = null;
        }
    }
}
