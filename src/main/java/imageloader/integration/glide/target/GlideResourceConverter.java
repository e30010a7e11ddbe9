package imageloader.integration.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import imageloader.core.loader.IResourceConverter;


/**
 * GlideResourceConverter imp IResourceConverter
 * 此类为Glide的Drawable转Bitmap的实现类
 */

public class GlideResourceConverter implements IResourceConverter{

    @Override
    public Bitmap toBitmap(Drawable resource) {
        // Only Glide's bitmap and GIF drawables are converted. Null or any other drawable gives null.
        if(resource != null) {
            if (resource instanceof BitmapDrawable) {
                return ((BitmapDrawable) resource).getBitmap();
            } else if (resource instanceof GifDrawable) {
                return ((GifDrawable) resource).getFirstFrame();
            }
        }
        // Unmatched types end here with null.
        return  null;
    }
}
