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

    /** The folder a book file without its extension is unpacked into. */
    public static String getExtractedPath(String pathWithoutExtension) {
        return toFolderPath(pathWithoutExtension);
    }
}
