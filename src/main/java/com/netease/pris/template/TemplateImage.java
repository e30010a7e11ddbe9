/*
 * Turns an image path into one URL variant per method by handing it to a matching TemplateCenter
 * builder. A null or empty path skips the builder and is returned unchanged, so callers can pass
 * missing paths without checking them first.
 */
package com.netease.pris.template;

import android.text.TextUtils;

public class TemplateImage {

    public static String toPlainImagePath(String path) {
        // TextUtils.isEmpty treats null and "" alike, so both come back as given and null stays
        // null; every method in this class uses this same guard.
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getListImageUrl(path);
        }
        return path;
    }

    public static String toThumbImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getThumbUrl(path);
        }
        return path;
    }

    public static String toCoverImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getDetailImageUrl(path);
        }
        return path;
    }

    public static String toLargeImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getScaledImageUrl(path);
        }
        return path;
    }

    public static String toSmallImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getFullImageUrl(path);
        }
        return path;
    }

    public static String toOriginalImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getSquareImageUrl(path);
        }
        return path;
    }

    /**
     * Width and height go to TemplateCenter.getImageUrl without checks, so zero or negative sizes
     * are left for the builder to handle.
     */
    public static String toSizedImagePath(String path, int width, int height) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getImageUrl(path, width, height);
        }
        return path;
    }

    public static String toHdImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getIconUrl(path);
        }
        return path;
    }

    public static String toAltImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return TemplateCenter.getFullWidthImageUrl(path);
        }
        return path;
    }
}
