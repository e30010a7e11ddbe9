/*
 * Glide bitmap transformation that center-crops an image to a square and draws it as a circle
 * inside a colored ring. The output is a square the size of the shorter source side, taken from
 * the bitmap pool when possible. The ring is drawn as a full circle in the margin color, and the
 * image circle, with a radius of r minus the margin, is painted over it. Margin and color go into
 * the disk cache key, so each combination is cached separately.
 */
package imageloader.integration.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * 圆形图片变换
 * 该类为可带边框，圆形裁剪，（内圆外环）
 */
public class CropCircleMarginTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    // 边框的大小
    private int margin = 0;
    // 边框的颜色
    private int color = 0;

    private CropCircleMarginTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    private CropCircleMarginTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleMarginTransformation(Context context, int margin, int color){
        this(context);
        this.setMarginAndColor(margin,color);
    }

    /**
     * 设置边框的大小和颜色
     */
    private void setMarginAndColor(int margin, int color) {
        this.margin = margin;
        this.color = color;
    }

    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the square. For a 200x100 source, size is 100, width is 50 and
        // height is 0, so the shader is shifted 50 pixels left and the middle square is drawn.
        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        Bitmap bitmap = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (width != 0 || height != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;

        // The margin is limited to the radius. For size 100, r is 50 and a margin of 80 becomes
        // 50, leaving only the ring color. The limit applies to this image only; the configured
        // margin is kept for later calls and getId().
        int margin = this.margin;
        if(margin > r) margin = (int)r;

        Paint paintMargin = new Paint();
        paintMargin.setColor(color);
        paintMargin.setAntiAlias(true);
        // The ring circle must be drawn first. The image circle then covers all of it except an
        // outer band as wide as the margin.
        canvas.drawCircle(r, r, r, paintMargin);
        canvas.drawCircle(r, r, r-margin, paint);

        // Wrapping the bitmap with the pool lets the output bitmap go back to the pool when Glide
        // releases it.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    public String getId() {
        return "CropCircleMarginTransformation(margin=" + margin + ", color=" + color + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(CHARSET));
    }
}
