package com.netease.bookparser.cache;

import com.netease.bookparser.BookParser;
import com.netease.bookparser.ICacheHelp;
import com.netease.bookparser.util.ContextUtil;

import java.io.File;

/**
 * The parser's cache paths, from the host's ICacheHelp. Without one the cache root is the app's
 * cache folder and books have no cached files.
 */
public final class SDKCacheManagerEx {
    private SDKCacheManagerEx() {
    }

    public static String getCacheRootPath() {
        ICacheHelp help = BookParser.getCacheHelp();
        if (help != null && help.getExternalRoot() != null) {
            return help.getExternalRoot();
        }
        return ContextUtil.getContext() != null ? ContextUtil.getContext().getCacheDir().getPath() + "/" : "";
    }

    /** The cache path of fileName of the book at bookPath, or null without a cache. */
    public static String getCachePath(String bookPath, String fileName) {
        ICacheHelp help = BookParser.getCacheHelp();
        return help != null ? help.resolveBookFile(bookPath, fileName) : null;
    }

    /** Like getCachePath, but only a file that is there. */
    public static String getCacheFilePath(String bookPath, String fileName) {
        String path = getCachePath(bookPath, fileName);
        return path != null && new File(path).exists() ? path : null;
    }

    public static File getCssCacheFile(String referencePath) {
        ICacheHelp help = BookParser.getCacheHelp();
        return help != null && referencePath != null ? help.getCssFile(referencePath) : null;
    }

    public static File[] getCssCacheFiles() {
        ICacheHelp help = BookParser.getCacheHelp();
        return help != null ? help.getPhoneCssFiles() : null;
    }
}
