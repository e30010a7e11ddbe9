package com.netease.pris.activity.view;

import android.view.View;

/**
 * Reports a click on one item of a multi-item row view: position is the item's index in the
 * bound data, v the clicked view.
 */
public interface ItemClickListener {
    void onItemClick(int position, View v);
}
