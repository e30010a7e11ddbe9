package com.netease.bookshelf.ui.adapter;

import android.view.ViewGroup;

import com.netease.bookshelf.model.ShelfModel;

/**
 * Clicks on a shelf entry: open it, long-press it, or continue reading/playing it.
 */
public interface OnShelfAdapterClickListener {
    void onItemClick(ShelfModel model, ViewGroup parentView);

    void onItemLongClick(ShelfModel model, ViewGroup parentView);

    void onItemReadClick(ShelfModel model, ViewGroup parentView);
}
