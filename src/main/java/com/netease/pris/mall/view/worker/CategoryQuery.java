package com.netease.pris.mall.view.worker;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Background thread on which the category queries run; it starts when it is made, and quit() ends it.
 */
public class CategoryQuery extends HandlerThread {

    public CategoryQuery(String name) {
        super(name);
        start();
    }

    public Looper getThreadLooper() {
        return getLooper();
    }
}
