package com.netease.bookparser.util;

/** Path helpers for books kept unpacked in a folder beside their file. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The folder form of a path: with exactly one trailing '/'. */
    public static String toFolderPath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The folder a book file without its extension is unpacked into: beside it, under its name with a leading dot, as a
     * store book's parts are kept (CacheManagerEx.getHiddenUserDir: book/user/.id/ beside book/user/id.ext). A folder stays.
     */
    public static String getExtractedPath(String pathWithoutExtension) {
        int name = pathWithoutExtension.lastIndexOf('/') + 1;
        return name == pathWithoutExtension.length() ? pathWithoutExtension
                : toFolderPath(pathWithoutExtension.substring(0, name) + "." + pathWithoutExtension.substring(name));
    }
}
