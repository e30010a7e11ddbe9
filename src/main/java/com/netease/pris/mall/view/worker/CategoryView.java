package com.netease.pris.mall.view.worker;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts the category queries to the looper of a CategoryQuery thread.
 */
public class CategoryView extends Handler {

    public CategoryView(Looper looper) {
        super(looper);
    }
}
