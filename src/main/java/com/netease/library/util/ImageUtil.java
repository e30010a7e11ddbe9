/*
 * Static helpers that each build one Glide request from a context and send it into an ImageView,
 * or into a bitmap target. They vary only in source type (URL, resource id or file) and in
 * options: placeholder, circle crop, fixed size or a cache signature. They keep no state, so calls
 * are independent and need no order.
 */
package com.netease.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.base.R;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ImageUtil {

    public static void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull
            String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageWithPlaceholder(@NonNull Context context,
                                                @NonNull ImageView imageView,
                                                @NonNull String url) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.loading_book)
                .into(imageView);
    }

    /**
     * The placeholder follows night mode, and the result is cropped to a circle. The url is not
     * marked NonNull here, unlike the other loaders.
     */
    public static void loadCircleAvatar(@NonNull Context context, @NonNull ImageView imageView,
                                        String url) {

        Glide.with(context).load(url)
                .placeholder(PRISActivitySetting.isNightMode(context) ? R.drawable.bg_default_avatar_black :
                        R.drawable.bg_default_avatar)
                .transform(new CropCircleTransformation()).into(imageView);
    }

    public static void loadImageWithSize(@NonNull Context context, @NonNull ImageView imageView,
                                         @NonNull String url, int size) {
        // override with one value sets both width and height, so size 200 requests a 200×200
        // image.
        Glide.with(context).load(url)
                .override(size)
                .into(imageView);
    }

    public static void loadResourceImage(@NonNull Context context, @NonNull ImageView imageView,
                                         int resourceId) {
        // Boxing the id selects Glide's resource-id load rather than another overload.
        Glide.with(context).load(Integer.valueOf(resourceId)).into(imageView);
    }

    public static void loadFileImage(@NonNull Context context, @NonNull ImageView imageView,
                                     @NonNull File file) {
        Glide.with(context)
                .load(file)
                .signature(new ObjectKey(String.valueOf(file.lastModified())))
                .into(imageView);
    }

    public static void loadBitmap(@NonNull Context context, @NonNull String url,
                                  SimpleTarget<Bitmap> imageView) {
        // asBitmap makes the target receive a decoded Bitmap rather than a Drawable.
        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .into(imageView);
    }
}
