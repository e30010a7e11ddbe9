package com.netease.bookshelf.ui.recyclerview;

import android.view.View;

/**
 * Click and long click on the item at an adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
