package imageloader.core.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 将加载框架返回的Drawable转换为Bitmap
 */
public interface IResourceConverter {
    Bitmap toBitmap(Drawable resource);
}
