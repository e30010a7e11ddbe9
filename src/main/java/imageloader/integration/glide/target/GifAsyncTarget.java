/*
 * Turns a GIF that Glide first fetched as a File into a Gif result that carries its drawable and
 * timing data. When the file arrives and the page is still alive, a second Glide request decodes
 * the same file as a GifDrawable. Its inner target fills in the frame count, the total duration
 * and the first frame's delay, then notifies the completion callback. The fragment and context
 * captured from the LoadModel choose the RequestManager, and clear() drops them once either
 * request ends, leaving only the callback.
 */
package imageloader.integration.glide.target;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import imageloader.core.loader.Gif;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadModel;
import imageloader.core.util.Utils;
import imageloader.integration.glide.GlideGif;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * GifAsyncTarget imp SimpleTarget
 * 此类为SimpleTarget实现类，主要用于GIF图加载完成事件返回
 */

public class GifAsyncTarget extends SimpleTarget<File> {
    private Fragment fragment;
    private Context context;
    private LoadCompleteCallback completeCallback;

    public GifAsyncTarget(LoadModel imageLoad) {
        this.fragment = imageLoad.getFragment();
        this.context = imageLoad.getContext();
        this.completeCallback = imageLoad.getCompleteTarget();
    }

    /**
     * Only the page references are dropped and completeCallback is kept. A later isDestroyed check
     * with both null reports destroyed.
     */
    private void clear(){
        this.fragment = null;
        this.context = null;
    }

    // 没有可用的页面时也视为已销毁
    private boolean isDestroyed(Fragment fragment,Context context){
        // When both a fragment and a context exist, only the fragment is checked. A context that
        // is not an Activity, such as an application context, is never treated as destroyed.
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

    // 读取GIF数据中的帧信息(不解码帧图像)
    private static GifDecoder readFrames(GifDrawable drawable) {
        ByteBuffer data = drawable.getBuffer();
        // Only the header is parsed, to learn the frame count and delays. No frame bitmaps are
        // decoded, and a BitmapPoolAdapter backs the bitmap provider.
        GifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        return decoder;
    }

    private static int sumDelays(GifDecoder decoder) {
        int duration = 0;
        // Per-frame delays are in milliseconds. For three frames of 100, 100 and 50 ms the
        // duration is 250.
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            duration += decoder.getDelay(i);
        }
        return duration;
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        // When the page is gone nothing is loaded and the callback is never called, so the caller
        // gets neither success nor failure.
        if(!this.isDestroyed(fragment,context)){
            // The fragment is preferred, so the GIF request follows the fragment's lifecycle when
            // one is present.
            RequestManager requestManager = (this.fragment != null) ? Glide.with(this.fragment) : Glide.with(this.context);
            final Gif gif = new GlideGif();
            gif.setFile(resource);
            requestManager.asGif().load(resource).into(new SimpleTarget<GifDrawable>(){
                @Override
                public void onResourceReady(GifDrawable resource,
                                            Transition<? super GifDrawable> transition) {
                    gif.setDrawable(resource);
                    // 帧数
                    gif.setFrameCount(resource.getFrameCount());
                    // 持续时间
                    GifDecoder decoder = readFrames(resource);
                    gif.setDuration(sumDelays(decoder));
                    // 帧延时
                    gif.setFrameDelay(decoder.getDelay(0));

                    if(GifAsyncTarget.this.completeCallback != null)
                        GifAsyncTarget.this.completeCallback.onLoadComplete(gif);

                    clear();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if(GifAsyncTarget.this.completeCallback != null)
                        GifAsyncTarget.this.completeCallback.onLoadFailed(new GlideException("Failed to load resource"));
                    clear();
                }
            });
        }

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if(this.completeCallback != null)
            this.completeCallback.onLoadFailed(new GlideException("Failed to load resource"));
        clear();
    }
}
