/*
 * Glide bitmap transformation that rotates the image by a fixed angle in degrees, with filtering.
 * It ignores the requested output size and the pool.
 */
package imageloader.integration.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 用于处理对图片的旋转
 */

public class RotateTransformation extends BitmapTransformation {
    private int angle;
    public RotateTransformation(Context context,int angle) {
        super();
        this.angle = angle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The new bitmap is the bounding box of the rotated image, so a 100x50 source rotated 90
        // degrees becomes 50x100.
        return Bitmap.createBitmap(toTransform, 0, 0,
                toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(CHARSET));
    }

    public String getId() {
        // Putting the angle in the id keeps different rotations cached separately.
        return "RotateTransformation(angle=" + angle + ")";
    }
}
