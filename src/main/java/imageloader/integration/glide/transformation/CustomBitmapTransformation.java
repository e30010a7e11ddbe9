package imageloader.integration.glide.transformation;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import imageloader.core.transformation.ITransformation;
import imageloader.core.util.Utils;

import java.security.MessageDigest;

/**
 * CustomBitmapTransformation extends BitmapTransformation
 * 用于处理对位图的变换
 */

public class CustomBitmapTransformation extends BitmapTransformation {

    private ITransformation transformation;

    public CustomBitmapTransformation(BitmapPool bitmapPool, ITransformation transformation) {
        super();
        this.transformation =transformation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // A non-positive reuse size falls back to the requested output size.
        int width = transformation.getReuseBitmapWidth(outWidth,outHeight,toTransform);
        int height = transformation.getReuseBitmapHeight(outWidth,outHeight,toTransform);
        // The source config is kept, with ARGB_8888 when it is null. bitmap may be null, so the
        // transformation must accept a null reuse bitmap.
        Bitmap bitmap = pool.get(width > 0 ? width : outWidth, height > 0 ? height : outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap result = transformation.transform(toTransform,bitmap,outWidth,outHeight);
        // A reuse bitmap the result did not use goes back to the pool, which recycles it if it
        // cannot keep it. It is never released when it is the result.
        if (bitmap != null && bitmap != result) {
            pool.put(bitmap);
        }
        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(CHARSET));
    }

    public String getId() {
        String id = transformation.getId();
        // The id must not be null, since Glide uses it as part of the cache key.
        Utils.checkNotNull(id);
        return id;
    }
}
