/*
 * Delivers each Drawable result in the form the LoadListener's generic type asks for. It reads
 * that type through GenericTypeUtil, then passes the Drawable itself or a Bitmap made from it by
 * the resource converter, and reports outcomes through the base class.
 */
package imageloader.integration.glide.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.model.ProgressListener;
import imageloader.core.util.GenericTypeUtil;
import imageloader.integration.glide.GlideRequestStrategy;

/*** 自定义RequestListener
 */
public class DrawableRequestListener extends BaseRequestListener implements RequestListener<Drawable> {
    public DrawableRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        super(progressListener, loadCompleteCallback, resourceConverter, originalKey);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        handleLoadFailed(e);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Nothing is delivered in three cases: there is no LoadListener, no type is reported, or
        // the type is neither Bitmap nor Drawable. Success is still recorded below.
        LoadListener loadListener = getLoadListener();
        if(loadListener != null) {
            @SuppressWarnings("rawtypes")
            Class type = GenericTypeUtil.getGenericType(loadListener.getClass());
            if(type != null) {
                // a listener typed with Object falls back to the strategy's default resource class
                if (type.isInstance(Object.class)) {
                    type = GlideRequestStrategy.defaultResourceClass;
                }
                // For example, a listener typed with Bitmap receives
                // resourceConverter.convert(resource), or null when no converter was given. One
                // typed with Drawable receives resource unchanged.
                if(Bitmap.class.isAssignableFrom(type)) {
                    loadListener.onLoadComplete(resourceConverter != null ? resourceConverter.convert(resource) : null);
                } else if(Drawable.class.isAssignableFrom(type)) {
                    loadListener.onLoadComplete(resource);
                }
            }
        }

        handleResourceReady();
        return false;
    }
}
