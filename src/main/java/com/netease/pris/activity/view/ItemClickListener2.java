package com.netease.pris.activity.view;

import android.view.View;

/**
 * Click callback of the style views (styleview): position is the data position of the clicked
 * item, v the clicked view.
 */
public interface ItemClickListener2 {
    void onItemClick(int position, View v);
}
