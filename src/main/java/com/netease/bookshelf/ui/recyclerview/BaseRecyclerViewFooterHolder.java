/*
 * Footer holder base: FooterRecyclerViewAdapter calls showLoading or hideLoading on it each time
 * the footer is bound, according to its loading flag.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 脚部布局 的 ViewHolder的基类
 */
public abstract class BaseRecyclerViewFooterHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerViewFooterHolder(View itemView) {
        super(itemView);
    }

    public abstract void hideLoading();

    public abstract void showLoading();
}
