/*
 * Glide target that fills a shared LockResult with the outcome of a Drawable request and then
 * releases its lock, so code waiting on that lock can pick up the Bitmap. On success the Drawable
 * is converted to a Bitmap. On failure the result holds a null Bitmap and success false.
 */
package imageloader.integration.glide.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import imageloader.core.loader.BaseRequestStrategy;
import imageloader.core.loader.IResourceConverter;

/**
 * BitmapSyncTarget imp SimpleTarget
 * 此类为SimpleTarget实现类，主要用于全图的加载完成事件返回
 */

public class BitmapSyncTarget extends SimpleTarget<Drawable> {
    private IResourceConverter converter;
    private BaseRequestStrategy.LockResult lockResult;

    public BitmapSyncTarget(int width, int height, IResourceConverter converter,BaseRequestStrategy.LockResult lockResult) {
        super(width, height);
        this.bind(converter,lockResult);
    }

    private void bind(IResourceConverter converter,BaseRequestStrategy.LockResult lockResult){
        this.converter = converter;
        this.lockResult = lockResult;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // Both fields are set before unlock(), so whatever the unlock releases finds the finished
        // result. With a null LockResult the outcome is dropped.
        if(this.lockResult != null){
            this.lockResult.setBitmap(converter.toBitmap(resource));
            this.lockResult.setSuccess(true);
            this.lockResult.unlock();
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if(this.lockResult != null){
            this.lockResult.setBitmap(null);
            this.lockResult.setSuccess(false);
            this.lockResult.unlock();
        }
    }
}
