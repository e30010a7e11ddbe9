package com.netease.yq.common.adsdk.ad.pic.tool;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * Image helpers of the ad SDK: the format of an image by its url, and scaling to a view's size.
 */
public class BaseImage {
    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_JPG = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_GIF = 3;
    public static final int FORMAT_WEBP = 4;

    public static int getImageFormat(String url) {
        if (url == null) {
            return FORMAT_UNKNOWN;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".gif")) {
            return FORMAT_GIF;
        } else if (path.endsWith(".png")) {
            return FORMAT_PNG;
        } else if (path.endsWith(".webp")) {
            return FORMAT_WEBP;
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return FORMAT_JPG;
        }
        return FORMAT_UNKNOWN;
    }

    /**
     * Scales the bitmap to the given size; a size of 0 or less keeps the bitmap as it is.
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (width <= 0 || height <= 0 || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
