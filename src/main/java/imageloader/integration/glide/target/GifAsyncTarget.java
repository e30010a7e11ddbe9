package imageloader.integration.glide.target;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import imageloader.core.loader.Gif;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadModel;
import imageloader.core.util.Utils;
import imageloader.integration.glide.GlideGif;

import java.io.File;

/**
 * GifAsyncTarget imp SimpleTarget
 * 此类为SimpleTarget实现类，主要用于GIF图加载完成事件返回
 */

public class GifAsyncTarget extends SimpleTarget<File> {
    private Fragment fragment;
    private Context context;
    private LoadCompleteCallback completeCallback;

    /**
     * No size is given, so SimpleTarget's default of the original size applies.
     */
    public GifAsyncTarget(LoadModel imageLoad) {
        this.fragment = imageLoad.getFragment();
        this.context = imageLoad.getContext();
        this.completeCallback = imageLoad.getCompleteTarget();
    }

    /**
     * Drops the page references once a result is delivered. After this, isDestroyed() treats the
     * target as destroyed.
     */
    private void clear(){
        this.fragment = null;
        this.context = null;
    }

    // 没有可用的页面时也视为已销毁
    private boolean isDestroyed(Fragment fragment,Context context){
        // When a fragment is set, the context is ignored, and the page counts as destroyed once
        // the fragment has no activity. A context that is not an Activity never counts as
        // destroyed.
        if(fragment == null && context == null){
            return true;
        }else if(fragment != null && context != null){
            if(fragment.getActivity() == null){
                return true;
            }
            return false;
        }else if(fragment == null && context != null){
            if(context instanceof Activity)
                return Utils.isActivityDestroyed((Activity) context);
            return false;
        }else if(fragment != null && context == null){
            if(fragment.getActivity() == null){
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        // On a destroyed page nothing is delivered, so the callback gets neither success nor
        // failure.
        if(!this.isDestroyed(fragment,context)){
            // A fragment, when present, takes precedence over the context.
            RequestManager requestManager = (this.fragment != null) ? Glide.with(this.fragment) : Glide.b(this.context);
            final Gif gif = new GlideGif();
            gif.setFile(resource);
            // The downloaded file is loaded a second time to obtain a GifDrawable. The Gif object
            // carries both the file and the drawable.
            requestManager.load(resource).k().into(new SimpleTarget<GifDrawable>(){
                @Override
                public void onResourceReady(GifDrawable resource,
                                            GlideAnimation<? super GifDrawable> glideAnimation) {
                    gif.setDrawable(resource);
                    // 帧数
                    gif.setFrameCount(resource.a());
                    // 持续时间
                    gif.setDuration(resource.b().d());
                    // 帧延时
                    gif.setFrameDelay(resource.b().a());

                    // The callback runs only after all GIF fields are filled in.
                    if(GifAsyncTarget.this.completeCallback != null)
                        GifAsyncTarget.this.completeCallback.onLoadComplete(gif);

                    clear();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if(GifAsyncTarget.this.completeCallback != null)
                        GifAsyncTarget.this.completeCallback.onLoadFailed(e);
                    clear();
                }
            });
        }

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Unlike success, a download failure is reported whatever the page state.
        if(this.completeCallback != null)
            this.completeCallback.onLoadFailed(e);
        clear();
    }
}
