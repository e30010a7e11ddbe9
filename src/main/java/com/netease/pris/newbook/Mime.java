/*
 * Sorts a main MIME type and an optional sub type into a content category: 0 for books, 1 for
 * magazines, 2 for PDF, 3 for cmreader pages and -1 for anything else. Books and PDF accept either
 * a container main type with a matching sub type or a bare main type with an empty sub type.
 * Magazines and cmreader pages need a specific main and sub pair.
 */
package com.netease.pris.newbook;

import android.text.TextUtils;

import com.netease.pris.DebugConstant;

/**
 * mime type 分类
 */
public class Mime {

    /**
     * @return 0 epub/text/umd/doc 书籍，1 杂志，2 PDF，3 cmreader 页面，-1 未知
     */
    public static int getMimeCategory(String main, String subMime) {
        // && binds tighter than ||, so each pair is one alternative. main must be non-null, and
        // subMime must be non-null whenever equals is called on it. The bare-type checks use
        // TextUtils.isEmpty, which accepts null. For example, "application/upload+zip" with
        // "text/html" gives 0, while "text/html" with "text/plain" matches no branch and gives -1.
        if (main.equals("application/prisbookcontainer")
                && subMime.equals("application/epub+zip")
                || main.equals("application/upload+zip")
                && subMime.equals("text/plain")
                || main.equals("application/upload+zip")
                && subMime.equals("text/htm")
                || main.equals("application/upload+zip")
                && subMime.equals("text/html")
                || main.equals("application/upload+zip")
                && subMime.equals("text/xhtml")
                || main.equals("application/upload+zip")
                && subMime.equals("application/epub+zip")
                || main.equals("application/upload+zip")
                && subMime.equals("application/epub_ex+zip")
                || main.equals("application/upload+zip")
                && subMime.equals("application/umd")
                || main.equals("application/upload+zip")
                && subMime.equals("application/msword")
                || main.equals("text/plain") && TextUtils.isEmpty(subMime)
                || main.equals("text/htm") && TextUtils.isEmpty(subMime)
                || main.equals("text/html") && TextUtils.isEmpty(subMime)
                || main.equals("text/xhtml") && TextUtils.isEmpty(subMime)
                || main.equals("application/epub+zip") && TextUtils.isEmpty(subMime)
                || main.equals("application/umd") && TextUtils.isEmpty(subMime)
                || main.equals("application/msword") && TextUtils.isEmpty(subMime)) {
            return 0;
        }
        // magazine
        else if (main.equals("application/prismag")
                && subMime.equals("application/epub+zip")) {
            return 1;
        }
        // PDF
        else if (main.equals("application/prisbookcontainer") && subMime.equals("application/pdf")
                || main.equals("application/upload+zip")
                && subMime.equals("application/pdf")
                || main.equals("application/pdf") && TextUtils.isEmpty(subMime)) {
            return 2;
        }
        else if (DebugConstant.CMREADER_ENABLED && main.equals("application/cmreader")
                && subMime.equals("text/htm")) {
            return 3;
        }
        return -1;
    }
}
