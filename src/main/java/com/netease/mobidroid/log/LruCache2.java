package com.netease.mobidroid.log;

import android.util.LruCache;

/**
 * A cache of the last screenshots, keyed by window.
 */
public class LruCache2 extends LruCache<String, Object> {

    public LruCache2(int maxSize) {
        super(maxSize);
    }
}
