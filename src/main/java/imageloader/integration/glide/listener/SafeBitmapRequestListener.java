/*
 * Typed with Object, so one instance can serve requests of any resource class. It passes each
 * result unchanged to the LoadListener and reports outcomes through the base class.
 */
package imageloader.integration.glide.listener;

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
public class SafeBitmapRequestListener extends BaseRequestListener implements RequestListener<Object> {
    public SafeBitmapRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        super(progressListener, loadCompleteCallback, resourceConverter, originalKey);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
        handleLoadFailed(e);
        return false;
    }

    /**
     * No type check or conversion happens here: the LoadListener receives whatever class Glide
     * produced and must handle it.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        LoadListener loadListener = getLoadListener();
        if(loadListener != null) {
            loadListener.onLoadComplete(resource);
        }

        handleResourceReady();
        return false;
    }
}
