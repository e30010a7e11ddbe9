package com.netease.framework.ui.recyclerview;

import android.view.View;

public interface OnLoadMoreListener {
    /** The list stopped at its end; loadMoreView is the footer that shows the load state. */
    void onLoadMore(View loadMoreView);
}
