package com.netease.bookshelf.ui.operate;

import android.view.ViewGroup;

import com.netease.bookshelf.model.BookOperateItem;
import com.netease.bookshelf.model.ShelfModel;

/**
 * An entry of the long-press menu was chosen for model.
 */
public interface OnBookOperateListener {
    void onOperate(BookOperateItem item, ShelfModel model, ViewGroup parentView);
}
