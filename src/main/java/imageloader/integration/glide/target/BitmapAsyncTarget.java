/*
 * Glide target of a fixed width and height that receives a Drawable, converts it to a Bitmap and
 * hands it to the completion callback taken from the LoadModel at construction. A failure is
 * reported as a new GlideException with a fixed message, and the error drawable is not passed on.
 */
package imageloader.integration.glide.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadModel;

/**
 * BitmapAsyncTarget imp SimpleTarget
 * 此类为SimpleTarget实现类，主要用于全图的加载完成事件返回
 */

public class BitmapAsyncTarget extends SimpleTarget<Drawable>{

    private IResourceConverter converter;
    private LoadCompleteCallback completeCallback;

    public BitmapAsyncTarget(int width, int height, IResourceConverter converter, LoadModel imageLoad) {
        super(width, height);
        this.bind(converter,imageLoad);
    }

    private void bind(IResourceConverter converter, LoadModel imageLoad){
        this.converter = converter;
        this.completeCallback = imageLoad.getCompleteTarget();
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The converter must be non-null whenever a callback is set. A null Bitmap from the
        // converter is passed on as it is.
        if(this.completeCallback != null)
            this.completeCallback.onLoadComplete(converter.toBitmap(resource));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if(this.completeCallback != null)
            this.completeCallback.onLoadFailed(new GlideException("Failed to load resource"));
    }
}
