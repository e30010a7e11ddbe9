/*
 * Draws the source image with rounded corners into a bitmap of the same size, as a Glide bitmap
 * transformation. The corner radius is fixed at construction from a dp value and the system
 * display density. The same radius, rounded to an int, feeds the disk cache key.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private float radius = 0f;

    public GlideRoundTransform(Context context, int dp) {
        super();
        // Density comes from Resources.getSystem(), not from the passed Context, so 8 dp at
        // density 2.0 gives a 16 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result keeps the source bitmap's dimensions.
        return roundBitmap(pool,toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The rounded radius is part of the key, so different radii produce separate cache entries.
        messageDigest.update((getClass().getName() + Math.round(radius)).getBytes());
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap == null) {
            return null;
        }
        result=pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Falls back to a new ARGB_8888 bitmap when the pool returns null.
        if(result==null){
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        // The CLAMP shader maps the source pixel-for-pixel onto the rounded rectangle, and
        // anti-aliasing smooths its curved edges.
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),radius,radius,paint);
        return result;
    }
}
