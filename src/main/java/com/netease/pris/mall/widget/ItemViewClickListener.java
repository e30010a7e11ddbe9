package com.netease.pris.mall.widget;

import android.view.View;

/**
 * Click on a view inside one item of a module's list; the view's tag is the clicked object.
 */
public interface ItemViewClickListener {
    void onItemViewClick(View view);
}
