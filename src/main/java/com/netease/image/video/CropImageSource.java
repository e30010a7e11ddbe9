package com.netease.image.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Places the crop window over the source bitmap: a square of 4/5 of the shorter side, centred.
 * getCurrent() is the bitmap that was last set up (null before any).
 */
class CropImageSource implements Runnable
{
    private static Bitmap current;

    private final ActivityCropImage activity;

    CropImageSource(ActivityCropImage activity)
    {
        this.activity = activity;
    }

    static Bitmap getCurrent()
    {
        return current;
    }

    public void run()
    {
        final Bitmap bitmap = activity.sourceBitmap;
        final Matrix matrix = new Matrix(activity.cropView.getImageMatrix());
        activity.mainHandler.post(new Runnable()
        {
            public void run()
            {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int size = Math.min(width, height) * 4 / 5;
                float left = (width - size) / 2F;
                float top = (height - size) / 2F;
                CropHighlight hl = new CropHighlight(activity.cropView);
                hl.setup(matrix, new Rect(0, 0, width, height), new RectF(left, top, left + size, top + size));
                hl.setFocused(true);
                activity.cropView.highlights.clear();
                activity.cropView.addHighlight(hl);
                activity.cropHighlight = hl;
                activity.isSelecting = false;
                current = bitmap;
                activity.cropView.invalidate();
            }
        });
    }
}
