/*
 * GridLayoutManager with a caller-chosen span count that also holds the RecyclerView passed to its
 * constructor; layout behaviour is inherited unchanged.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PullGridLayoutManager extends GridLayoutManager {

    private RecyclerView recyclerView;

    public PullGridLayoutManager(Context context, int spanCount, RecyclerView recyclerView) {
        super(context, spanCount);
        this.recyclerView = recyclerView;
    }
}
