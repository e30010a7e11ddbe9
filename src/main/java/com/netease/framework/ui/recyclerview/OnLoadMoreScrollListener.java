package com.netease.framework.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /**
     * Fires only when scrolling stops, never mid-fling, and again each time it stops at the
     * bottom.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Load more once scrolling has stopped with the last item in view.
        if (recyclerView.getLayoutManager().getChildCount() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && isAtBottom(recyclerView))
            onLoadMore(recyclerView);
    }

    /**
     * True when the last attached child's adapter position is the item count minus one, e.g. 19 of 20.
     */
    public boolean isAtBottom(RecyclerView recyclerView) {
        int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        int itemCount = recyclerView.getLayoutManager().getItemCount();
        return (itemCount - 1) == lastVisibleItemPosition;
    }

    public abstract void onLoadMore(RecyclerView recyclerView);

}
