/*
 * Plain holder tying a cache key to its stored file, bitmap and size.
 */
package com.netease.service.pris;

import android.graphics.Bitmap;

import com.netease.file.StoreFile;

/**
 * 缓存结果
 *
 */
public class PRISCacheResult {

    public String key;

    public StoreFile file;

    public Bitmap bitmap;

    public int size;

}
