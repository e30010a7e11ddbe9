/*
 * Static helpers over the ImageLoader builder. Each call names a source (URL or resource id), a
 * target (an ImageView or a LoadCompleteCallback), request sizes and options such as placeholder,
 * transformations, GIF type or cache strategy, and then sends the request. The view-based
 * overloads read the view's current width and height, which are 0 before layout. A few helpers
 * fetch the cached file synchronously, clear the caches, or pause and resume Glide's requests for
 * a context.
 */
package com.netease.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.base.R;

import java.io.File;

import imageloader.core.loader.CacheStrategy;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.UrlType;

public class ImageUtilNew {


    public static void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull
            String url) {

        // The request size is the view's size at call time, so calling this before layout passes 0
        // for both.
        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .request();
    }

    /**
     * Same as the three-argument loadImage.
     */
    public static void displayImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .place(placeholder).request();
    }

    /**
     * The placeholder is shown while loading, and holders is passed on as the transformations to
     * apply.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, TransformationHolder[] holders) {
        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .place(placeholder).transform(holders).request();
    }

    /** A drawable resource, as a bitmap into the view. */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        ImageLoader.get(context).load(resId).target(imageView).request();
    }

    /** A GIF resource through the transformations; the listener hears of the result. */
    public static void loadImage(Context context, ImageView imageView, int resId, TransformationHolder[] holders, LoadListener listener) {
        ImageLoader.get(context).load(resId).type(UrlType.GIF).transform(holders).listener(listener).target(imageView).request();
    }

    /**
     * The width and height are passed in rather than read from the view, and the SOURCE cache
     * strategy is set.
     */
    public static void loadImage(@NonNull Context context, @NonNull final ImageView imageVie ,@NonNull String url,int with ,int height) {
        ImageLoader.get(context).load(url)
                .target(imageVie)
                .urlWidth(with)
                .urlHeight(height)
                .cacheStrategy(CacheStrategy.SOURCE)
                .request();
    }

    /** The bitmap at url, handed to the callback. */
    public static void loadImage(Context context, String url, LoadCompleteCallback callback) {
        // Passes -1 for both width and height to the sized overload.
        loadImage(context, url, -1, -1, callback);
    }

    public static void loadImage(Context context, String url, int width, int height, LoadCompleteCallback callback) {
        // asBitmap makes the callback receive a decoded bitmap instead of the view being filled.
        ImageLoader.get(context).load(url).asBitmap().urlWidth(width).urlHeight(height).target(callback).request();
    }

    /**
     * An alias of the callback form of loadImage, with -1 for both sizes.
     */
    public static void loadBitmap(Context context, String url, LoadCompleteCallback callback) {
        loadImage(context, url, -1, -1, callback);
    }

    /**
     * Forwards unchanged to the sized callback form of loadImage.
     */
    public static void loadBitmap(Context context, String url, int width, int height, LoadCompleteCallback callback) {
        loadImage(context, url, width, height, callback);
    }

    public static void loadImageWithPlaceholder(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {

        // Like the view-sized loadImage, with the loading_book placeholder and the SOURCE cache
        // strategy.
        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .place(R.drawable.loading_book).cacheStrategy(CacheStrategy.SOURCE).request();
    }

    /** A round avatar the size of the view, with the nobody picture of the skin while loading. */
    public static void loadAvatar(Context context, ImageView imageView, String url) {
        loadAvatar(context, imageView, url, imageView.getWidth(), imageView.getHeight());
    }

    public static void loadAvatar(@NonNull Context context, @NonNull ImageView imageView, String url,int with ,int height) {

        // The placeholder follows night mode, the result is circle-cropped, and the SOURCE cache
        // strategy is used.
        ImageLoader.get(context).load(url).target(imageView).urlWidth(with).urlHeight(height).place(PRISActivitySetting.isNightMode(context) ?
                R.drawable.bg_avatar_nobody_black :
                R.drawable.bg_avatar_nobody)
                .transform(TransformHelper.Func.CropCircle)
                .cacheStrategy(CacheStrategy.SOURCE).request();
    }

    public static void loadGifResource(@NonNull Context context, @NonNull ImageView imageView,int rid) {
        // Treats the resource as a GIF and sizes it from the view.
        ImageLoader.get(context)
                .load(rid)
                .type(UrlType.GIF)
                .target(imageView)
                .urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
         .request();
    }

    public static void loadGifImage(Context context, ImageView imageView, String url) {
        // URL counterpart of loadGifResource, with the size again taken from the view.
        ImageLoader.get(context).load(url).type(UrlType.GIF).target(imageView)
                .urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight()).request();
    }

    /** The GIF at url, handed to the callback as a Gif. */
    public static void loadGif(Context context, String url, int width, int height, LoadCompleteCallback callback) {
        ImageLoader.get(context).load(url).asGif().urlWidth(width).urlHeight(height).target(callback).request();
    }

    /** Fetches the image (blocking) and answers the path of its cached file, or null. */
    public static String getImageFilePath(Context context, String url, int width, int height) {
        File file = ImageLoader.get(context).load(url).urlWidth(width).urlHeight(height).syncGetFile();
        // A null file, meaning nothing was fetched, maps to a null path.
        return file != null ? file.getAbsolutePath() : null;
    }

    /** The path of the image's file when it is in the cache already, else null. */
    public static String getCachedImagePath(Context context, String url) {
        File file = ImageLoader.get(context).load(url).syncGetFileOffNet();
        // A file object is returned only when it still exists on disk, so a stale cache entry
        // gives null.
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /** Called off the main thread; Glide clears its memory cache only on the main thread. */
    public static void clearImageCache(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> ImageLoader.clearMemCache(context));
        // The memory clear is only queued here and runs later on the main thread, while the disk
        // clear runs now on the calling thread.
        ImageLoader.clearDiskCache(context);
    }

    public static void pauseRequests(Context context) {
        // Any exception or OutOfMemoryError is swallowed, so a context Glide cannot serve is
        // ignored.
        try {
            Glide.with(context).pauseRequests();
        }catch (Exception | OutOfMemoryError e){

        }
    }

    public static void resumeRequests(Context context) {
        try {
            RequestManager requestManager = Glide.with(context);

            // Resuming happens only when this context's requests are actually paused.
            if(requestManager.isPaused()){
                requestManager.resumeRequests();
            }
        }catch (Exception | OutOfMemoryError e){

        }
    }


}
