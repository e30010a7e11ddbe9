package com.netease.k2pdfopt;

/**
 * Where the reflow cache keeps one book's pages under the temp directory: the rendered page as
 * "<page>.png" and its reflowed sub-pages, numbered from 1, as "<page>/<n>.bmp".
 */
public class CacheHelper {

    public static String getRawBitmapPath(String bookPath, int page) {
        return K2Settings.getTempDirectory() + "/" + bookPath + "/" + page + ".png";
    }

    public static String getPagePath(String bookPath, int page) {
        return getRawBitmapPath(bookPath, page);
    }

    /** The folder of a page's reflowed sub-pages. */
    public static String getReflowedBitmapPath(String bookPath, int page) {
        return K2Settings.getTempDirectory() + "/" + bookPath + "/" + page;
    }

    public static String getSubPagePath(String bookPath, int page, int subPage) {
        return getReflowedBitmapPath(bookPath, page) + "/" + subPage + ".bmp";
    }
}
