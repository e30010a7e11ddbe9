/*
 * LinearLayoutManager in default vertical orientation that also holds the RecyclerView passed to
 * its constructor; layout behaviour is inherited unchanged.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PullLinearLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;

    public PullLinearLayoutManager(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }
}
