package com.netease.image.video;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop window over the image: cropRect in image coordinates, drawRect in view coordinates
 * (through matrix). Outside the window is dimmed. Hit codes: 1 none, 2 left, 4 right, 8 top,
 * 16 bottom (or-ed at corners), 32 inside (move).
 */
class CropHighlight
{
    static final int GROW_NONE = 1;
    static final int GROW_LEFT = 2;
    static final int GROW_RIGHT = 4;
    static final int GROW_TOP = 8;
    static final int GROW_BOTTOM = 16;
    static final int MOVE = 32;

    private static final float HYSTERESIS = 20F;
    private static final float MIN_SIZE = 25F;

    private final View view;
    boolean focused;
    private boolean hidden;
    private HighlightMode mode = HighlightMode.None;

    Rect drawRect;
    RectF cropRect;
    Matrix matrix;
    private RectF imageRect;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    CropHighlight(View view)
    {
        this.view = view;
    }

    void setup(Matrix m, Rect imageRect, RectF cropRect)
    {
        this.matrix = new Matrix(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = cropRect;
        drawRect = computeLayout();
        focusPaint.setARGB(125, 50, 50, 50);
        noFocusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
    }

    boolean isFocused()
    {
        return focused;
    }

    void setFocused(boolean f)
    {
        focused = f;
    }

    void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    void setMode(HighlightMode mode)
    {
        if (mode != this.mode)
        {
            this.mode = mode;
            view.invalidate();
        }
    }

    void draw(Canvas canvas)
    {
        if (hidden)
        {
            return;
        }
        canvas.save();
        Path path = new Path();
        if (!focused)
        {
            outlinePaint.setColor(Color.BLACK);
            canvas.drawRect(drawRect, outlinePaint);
        }
        else
        {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);
            path.addRect(new RectF(drawRect), Path.Direction.CW);
            outlinePaint.setColor(mode == HighlightMode.None ? 0xFFFF8A00 : Color.WHITE);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, focusPaint);
            canvas.restore();
            canvas.drawPath(path, outlinePaint);
            return;
        }
        canvas.restore();
    }

    int getHit(float x, float y)
    {
        Rect r = computeLayout();
        int retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck)
        {
            retval |= GROW_LEFT;
        }
        if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck)
        {
            retval |= GROW_RIGHT;
        }
        if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck)
        {
            retval |= GROW_TOP;
        }
        if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck)
        {
            retval |= GROW_BOTTOM;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y))
        {
            retval = MOVE;
        }
        else if (retval != GROW_NONE)
        {
            retval &= ~GROW_NONE;
        }
        return retval;
    }

    /** Moves or resizes by a drag of (dx, dy) view pixels on the given hit code. */
    void handleMotion(int edge, float dx, float dy)
    {
        Rect r = computeLayout();
        if (edge == GROW_NONE)
        {
            return;
        }
        // view pixels -> image pixels
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE)
        {
            moveBy(xDelta, yDelta);
        }
        else
        {
            if (((GROW_LEFT | GROW_RIGHT) & edge) == 0)
            {
                xDelta = 0;
            }
            if (((GROW_TOP | GROW_BOTTOM) & edge) == 0)
            {
                yDelta = 0;
            }
            growBy((((edge & GROW_LEFT) != 0) ? -1 : 1) * xDelta, (((edge & GROW_TOP) != 0) ? -1 : 1) * yDelta);
        }
    }

    private void moveBy(float dx, float dy)
    {
        Rect invalRect = new Rect(drawRect);
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        invalRect.union(drawRect);
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    private void growBy(float dx, float dy)
    {
        RectF r = new RectF(cropRect);
        if (dx > 0F && r.width() + 2 * dx > imageRect.width())
        {
            dx = (imageRect.width() - r.width()) / 2F;
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height())
        {
            dy = (imageRect.height() - r.height()) / 2F;
        }
        r.inset(-dx, -dy);
        if (r.width() < MIN_SIZE)
        {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
        }
        if (r.height() < MIN_SIZE)
        {
            r.inset(0F, -(MIN_SIZE - r.height()) / 2F);
        }
        if (r.left < imageRect.left)
        {
            r.offset(imageRect.left - r.left, 0F);
        }
        else if (r.right > imageRect.right)
        {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top)
        {
            r.offset(0F, imageRect.top - r.top);
        }
        else if (r.bottom > imageRect.bottom)
        {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }

    /** The crop window in image pixels. */
    Rect getCropRect()
    {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    private Rect computeLayout()
    {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Recomputes drawRect after matrix changed. */
    void refresh()
    {
        drawRect = computeLayout();
    }
}
