/*
 * LRU cache that maps a Class to its canonical name, computing the name on first lookup and
 * holding at most maxSize entries.
 */
package com.cydanex.mobidroid.utils;

import android.util.LruCache;

public class ClassNameCache extends LruCache {
    @Override
    protected Object create(Object obj) {
        return toClassName((Class<?>)obj);
    }

    public ClassNameCache(int maxSize) {
        super(maxSize);
    }

    protected String toClassName(Class<?> clazz) {
        return clazz.getCanonicalName();
    }
}
