package com.netease.library.util;

import android.content.Context;
import androidx.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.Setting;
import com.netease.pris.base.R;

import imageloader.core.loader.CacheStrategy;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.url.UrlType;

public class ImageUtilNew {


    public static void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull
            String url) {

        // The width and height come from the view at call time; before layout, getWidth and
        // getHeight return 0.
        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .place(R.drawable.loading_book).request();
    }


    /**
     * The size comes from the caller, so this does not depend on layout having happened. No
     * placeholder is set.
     */
    public static void loadImageSized(@NonNull Context context, @NonNull final ImageView imageVie ,@NonNull String url,int with ,int height) {
        ImageLoader.get(context).load(url)
                .target(imageVie)
                .urlWidth(with)
                .urlHeight(height)
                .cacheStrategy(CacheStrategy.SOURCE)
                .request();
    }

    public static void loadImageWithPlaceholder(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {

        ImageLoader.get(context).load(url).target(imageView).urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
                .place(R.drawable.loading_book).cacheStrategy(CacheStrategy.SOURCE).request();
    }

    /**
     * Identical to loadCircleAvatar except for the placeholder drawables.
     */
    public static void loadAvatar(@NonNull Context context, @NonNull ImageView imageView, String url,int with ,int height) {

        ImageLoader.get(context).load(url).target(imageView).urlWidth(with).urlHeight(height).place(Setting.isNightMode(context) ?
                R.drawable.bg_avatar_nobody_black :
                R.drawable.bg_avatar_nobody)
                .transform(TransformHelper.Func.CropCircle)
                .cacheStrategy(CacheStrategy.SOURCE).request();
    }


    public static void loadCircleAvatar(@NonNull Context context, @NonNull ImageView imageView, String url,int with ,int height) {

        ImageLoader.get(context).load(url).target(imageView).urlWidth(with).urlHeight(height).place(Setting.isNightMode(context) ?
                R.drawable.bg_default_avatar_black :
                R.drawable.bg_default_avatar)
                .transform(TransformHelper.Func.CropCircle)
                .cacheStrategy(CacheStrategy.SOURCE).request();
    }

    /**
     * rid is a resource id loaded as a GIF. The size is read from the view at call time, as in
     * loadImage.
     */
    public static void loadGif(@NonNull Context context, @NonNull ImageView imageView,int rid) {
        ImageLoader.get(context)
                .load(rid)
                .type(UrlType.GIF)
                .target(imageView)
                .urlWidth(imageView.getWidth()).urlHeight(imageView.getHeight())
         .request();
    }



    /**
     * Any exception from Glide is swallowed, so clearing memory never fails the caller.
     */
    public static void clearMemory(Context context) {
        try {
            Glide.get(context).clearMemory();
        }catch (Exception e){

        }

    }

    /**
     * Glide.with throws for some contexts, such as a destroyed activity. Those exceptions and
     * OutOfMemoryError are swallowed here.
     */
    public static void resumeRequests(Context context) {
        try {
            RequestManager requestManager = Glide.with(context);

            if(requestManager.isPaused()){
                requestManager.resumeRequests();
            }
        }catch (Exception | OutOfMemoryError e){

        }
    }


}
