package com.cydanex.commonreader.book.util;

import android.content.Context;
import android.graphics.Bitmap;

/** Bitmap and unit helpers of the page factory. */
public final class BookUtils {
    private BookUtils() {
    }

    /** A page bitmap; config 1 is RGB_565 and any other value ARGB_8888. */
    public static Bitmap createBitmap(int width, int height, int config) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                config == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
