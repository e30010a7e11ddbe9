/*
 * Hands each decoded Bitmap straight to the LoadListener, unconverted, and reports failure and
 * success through the base class.
 */
package imageloader.integration.glide.listener;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.model.ProgressListener;

/*** 自定义RequestListener
 */
public class BitmapRequestListener extends BaseRequestListener implements RequestListener<Bitmap> {
    public BitmapRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        super(progressListener, loadCompleteCallback, resourceConverter, originalKey);
    }

    /**
     * Returning false lets Glide continue its default handling on the target, such as showing an
     * error drawable.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        handleLoadFailed(e);
        return false;
    }

    /**
     * The bitmap is delivered before success is recorded. Without a LoadListener, only the success
     * record happens.
     */
    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        LoadListener loadListener = getLoadListener();
        if(loadListener != null) {
            loadListener.onLoadComplete(resource);
        }
        handleResourceReady();
        return false;
    }
}
