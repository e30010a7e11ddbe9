package com.netease.pris.util;

import android.content.Context;
import android.graphics.BitmapFactory;

/** Sizes of resources, read without loading them. */
public class DimensUtils {

    /** The drawable's decoded width and height (outWidth/outHeight); no bitmap is made. */
    public static BitmapFactory.Options getImageOptions(Context context, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        return options;
    }
}
