/*
 * Glide target that receives a downloaded File and passes it straight to the completion callback
 * taken from the LoadModel. A failure is reported to that callback as a GlideException with a
 * fixed message, and the error drawable is ignored.
 */
package imageloader.integration.glide.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadModel;

import java.io.File;

/**
 * FileAsyncTarget imp SimpleTarget
 * 此类成为SimpleTarget实现类，主要用于文件的加载完成事件返回
 */

public class FileAsyncTarget extends SimpleTarget<File> {

    private LoadCompleteCallback completeCallback;

    public FileAsyncTarget(int width, int height, LoadModel imageLoad) {
        super(width, height);
        this.bind(imageLoad);
    }

    private void bind(LoadModel imageLoad){
        // Read once at construction. A null callback makes both outcomes silent, and a null
        // LoadModel throws here.
        this.completeCallback = imageLoad.getCompleteTarget();
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        if(this.completeCallback != null){
            this.completeCallback.onLoadComplete(resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if(this.completeCallback != null){
            this.completeCallback.onLoadFailed(new GlideException("Failed to load resource"));
        }
    }
}
