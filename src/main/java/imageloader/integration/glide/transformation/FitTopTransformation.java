/*
 * Scales an image to the target width while keeping its top edge, and cuts off whatever falls
 * below the target height. Images that are relatively wider than the target are instead
 * center-cropped by Glide's helper. transform delegates to fitTop, which returns the input
 * unchanged when the size already matches, and otherwise draws into a pooled bitmap through a
 * scale matrix. equals, hashCode and updateDiskCacheKey make all instances interchangeable for
 * Glide's caches.
 */
package imageloader.integration.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class FitTopTransformation extends BitmapTransformation {
    /**
     * Shared by every instance; bitmap filtering smooths the scaled result and dithering reduces
     * banding.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private static final String FIT_START_KEY = "com.bumptech.glide.load.resource.bitmap.FitStart";
    private static final byte[] FIT_START_KEY_BYTES = FIT_START_KEY.getBytes(Key.CHARSET);

    private static void drawWithMatrix(@NonNull Bitmap source, @NonNull Bitmap cropped, Matrix transform) {
        try {
            Canvas canvas = new Canvas(cropped);
            canvas.drawBitmap(source, transform, paint);
            // Detaches the result bitmap from the canvas once the draw is done.
            canvas.setBitmap(null);
        } catch (Exception e) {
        }
    }

    public Bitmap fitTop(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int width, int height) {

        if (toTransform.getWidth() == width && toTransform.getHeight() == height) {
            return toTransform;
        }
        final Matrix m = new Matrix();
        //源图的宽高比大于目标宽高比时，源图更扁
        boolean wide = toTransform.getWidth() * height > toTransform.getHeight() * width;

        // The comparison cross-multiplies so no division is needed: a 200x100 source into 50x50
        // gives 10000 > 5000 and is center-cropped, while 100x200 gives 5000 > 10000, which is
        // false, so it is scaled.
        if (wide) {//源图更扁，居中裁剪
            return TransformationUtils.centerCrop(pool, toTransform, width, height);
        } else {
            // In this branch the scaled height is at least the target height, so the image fills
            // the bitmap from the top and the rest is cut off; 100x200 into 50x50 scales by 0.5 to
            // 50x100.
            float scale = (float) width / toTransform.getWidth();
            m.setScale(scale, scale);
        }

        // The pooled bitmap has the exact target size, and getSafeConfig falls back to ARGB_8888
        // when the source reports no config.
        Bitmap result = pool.get(width, height, getSafeConfig(toTransform));
        TransformationUtils.setAlpha(toTransform, result);
        drawWithMatrix(toTransform, result, m);
        return result;
    }

    private static Bitmap.Config getSafeConfig(@NonNull Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FitTopTransformation;
    }

    @Override
    public int hashCode() {
        return 1572326941;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return fitTop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(FIT_START_KEY_BYTES);
    }
}
