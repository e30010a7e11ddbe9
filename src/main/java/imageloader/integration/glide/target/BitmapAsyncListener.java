/*
 * Receives Glide's result for a Drawable request and passes it to the caller and to the global
 * image log. On success it can turn the Drawable into a Bitmap through the supplied converter. It
 * then hands a LoadListener either that Bitmap or the Drawable, chosen by the listener's type
 * argument. On failure it passes the GlideException on. Both callbacks return false, so Glide
 * still delivers the outcome to the request's target.
 */
package imageloader.integration.glide.target;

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
import imageloader.core.util.Environment;
import imageloader.core.util.GenericTypeUtil;
import imageloader.core.util.LogUtil;

/**
 * BitmapAsyncListener imp RequestListener
 * 此类监听图片异步加载的结果
 */

public class BitmapAsyncListener implements RequestListener<Drawable> {
    private ProgressListener progressListener;
    private LoadCompleteCallback completeCallback;
    private IResourceConverter converter;
    private String sourceUrl;

    public BitmapAsyncListener(ProgressListener progressListener, LoadCompleteCallback completeCallback, IResourceConverter converter, String sourceUrl) {
        this.progressListener = progressListener;
        this.completeCallback = completeCallback;
        this.converter = converter;
        // A null sourceUrl throws a NullPointerException here, because the String copy constructor
        // needs a value.
        this.sourceUrl = new String(sourceUrl);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogUtil.info("onException original: "+sourceUrl);
        if(progressListener instanceof LoadListener){
            ((LoadListener)progressListener).onLoadFailed(e);
        }
        if(Environment.getLogImageLoader() != null){
            Environment.getLogImageLoader().onLoadFailed(sourceUrl,e);
        }
        // Returning false leaves the failure unhandled, so Glide still calls the target's
        // onLoadFailed.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Stays null when no converter is set, or when the converter cannot turn this Drawable
        // into a Bitmap. A Bitmap-typed listener then receives null.
        Bitmap bitmap = null;
        if(this.converter != null) {
            bitmap = this.converter.toBitmap(resource);
            String bitmapSize = null;
            if (bitmap != null)
                bitmapSize = bitmap.getWidth() + "x" + bitmap.getHeight();
            LogUtil.info("onResourceReady original: "+sourceUrl+", "+bitmapSize);
        }
        LoadListener loadListener = null;
        if(progressListener instanceof  LoadListener)
            loadListener = (LoadListener)progressListener;
        if(loadListener != null){
            // 根据加载的资源类型
            Class<Bitmap> bitmapClass = Bitmap.class;
            Class<Drawable> drawableClass = Drawable.class;
            Class realClass = GenericTypeUtil.getTypeArgument(loadListener.getClass());
            // Bitmap is final, so this branch is taken only for a listener typed on Bitmap itself.
            // A listener typed on Drawable, on a subclass such as BitmapDrawable, or on any other
            // type gets the Drawable.
            if(bitmapClass.isAssignableFrom(realClass)){
                loadListener.onLoadComplete(bitmap);
            }else if(drawableClass.isAssignableFrom(realClass)){
                loadListener.onLoadComplete(resource);
            }else{
                loadListener.onLoadComplete(resource);
            }

        }
        if(Environment.getLogImageLoader() != null){
            Environment.getLogImageLoader().onLoadComplete(sourceUrl);
        }
        return false;
    }

}
