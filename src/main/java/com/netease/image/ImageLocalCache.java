package com.netease.image;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Index of the image files that local resources (a book's pictures) were cached into, by the
 * request signature and by the owner's cache key (the book id), so that deleting a book can
 * delete its cached pictures.
 */
public class ImageLocalCache {
    private static final Map<String, Set<String>> filesByKey = new HashMap<String, Set<String>>();

    public static synchronized void put(String filePath, String signature, String cacheKey) {
        add(signature, filePath);
        add(cacheKey, filePath);
    }

    private static void add(String key, String filePath) {
        if (TextUtils.isEmpty(key) || filePath == null) {
            return;
        }
        Set<String> files = filesByKey.get(key);
        if (files == null) {
            files = new HashSet<String>();
            filesByKey.put(key, files);
        }
        files.add(filePath);
    }

    /** Deletes the files registered under key and forgets them. */
    public static synchronized void deleteCache(String key) {
        Set<String> files = filesByKey.remove(key);
        if (files != null) {
            for (String path : files) {
                new File(path).delete();
            }
        }
    }
}
