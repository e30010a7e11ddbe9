package imageloader.integration.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;

import imageloader.core.loader.IResourceConverter;

import java.lang.reflect.Field;

/**
 * GlideResourceConverter imp IResourceConverter
 * 此类为GlideDrawable转Bitmap的实现类
 */

public class GlideResourceConverter implements IResourceConverter{

    @Override
    public Bitmap toBitmap(Drawable resource) {
        // Only GlideDrawable subclasses are converted. Null or any other drawable gives null.
        if(resource != null && resource instanceof GlideDrawable) {
            if (resource instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) resource).a();
            } else if (resource instanceof GifDrawable) {
                return ((GifDrawable) resource).a();
            } else if (resource instanceof SquaringDrawable) {
                try {
                    // Reads the private field "wrapped" by reflection. If that field name changes,
                    // this path returns null.
                    Field fieldWrapped = resource.getClass().getDeclaredField("wrapped");
                    fieldWrapped.setAccessible(true);
                    // The cast assumes the wrapped drawable is a GlideBitmapDrawable.
                    return ((GlideBitmapDrawable) fieldWrapped.get(resource)).a();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unmatched types and reflection access failures all end here with null.
        return  null;
    }
}
