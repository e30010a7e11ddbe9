package com.netease.image.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap to the view (base matrix) and zooms and pans it with a second
 * matrix. Subclasses follow the changes through onZoomed/onPanned, resetLayout and updateLayout.
 */
abstract class ImageViewTouchBase extends ImageView
{
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected Bitmap bitmap;
    protected final Handler handler = new Handler();

    public ImageViewTouchBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** Shows b; resetBase fits it to the view again, resetSupp drops any zoom and pan. */
    public void setBitmap(Bitmap b, boolean resetBase, boolean resetSupp)
    {
        bitmap = b;
        super.setImageBitmap(b);
        if (resetBase && resetSupp)
        {
            resetLayout();
        }
        else if (resetBase)
        {
            updateLayout();
        }
        else
        {
            if (resetSupp)
            {
                suppMatrix.reset();
            }
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void clear()
    {
        setBitmap(null, true, true);
    }

    /** Fits the bitmap to the view and drops zoom and pan. */
    public void resetLayout()
    {
        suppMatrix.reset();
        updateLayout();
    }

    /** Fits the bitmap to the view's current size, keeping zoom and pan. */
    public void updateLayout()
    {
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0)
        {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float scale = Math.min(Math.min(viewWidth / bitmap.getWidth(), 2F),
                    Math.min(viewHeight / bitmap.getHeight(), 2F));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2F,
                    (viewHeight - bitmap.getHeight() * scale) / 2F);
        }
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null)
        {
            updateLayout();
        }
    }

    protected Matrix getImageViewMatrix()
    {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** The zoom of the user (1 = fitted). */
    protected float getScale()
    {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Moves the image so it is centred, or so no gap shows at an edge when it is larger. */
    protected void center(boolean horizontal, boolean vertical)
    {
        if (bitmap == null)
        {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical)
        {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight)
            {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            }
            else if (rect.top > 0)
            {
                deltaY = -rect.top;
            }
            else if (rect.bottom < viewHeight)
            {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal)
        {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth)
            {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            }
            else if (rect.left > 0)
            {
                deltaX = -rect.left;
            }
            else if (rect.right < viewWidth)
            {
                deltaX = viewWidth - rect.right;
            }
        }
        if (deltaX != 0 || deltaY != 0)
        {
            onPanned(deltaX, deltaY);
        }
    }

    protected void panBy(float dx, float dy)
    {
        onPanned(dx, dy);
    }

    /** Applies a pan of the image by (deltaX, deltaY) view pixels. */
    protected void onPanned(float deltaX, float deltaY)
    {
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    /** Applies a zoom to scale around (centerX, centerY), then centres the image. */
    protected void onZoomed(float scale, float centerX, float centerY)
    {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** Zooms to scale around (centerX, centerY) in steps over durationMs. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs)
    {
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable()
        {
            public void run()
            {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);
                onZoomed(oldScale + (incrementPerMs * currentMs), centerX, centerY);
                if (currentMs < durationMs)
                {
                    handler.post(this);
                }
            }
        });
    }
}
