/*
 * Places a wrapped adapter's items between two fixed leading rows (refresh header, header
 * container) and two fixed trailing rows (footer container, load-more footer), so the list always
 * has the wrapped count plus four positions. Positions are translated with an offset of 2 for
 * view-type lookup and binding. Change notifications are translated the same way by an observer
 * registered in the constructor. The four container rows use reserved view types at the extremes
 * of the int range, and a span lookup or full-span flag keeps them one full row wide in grid and
 * staggered layouts. Container holders are never bound; their content lives in the container views
 * passed in.
 */
package com.netease.framework.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wrapper adapter supporting header and footer.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of every row between the two leading and two trailing container rows; its positions
     * are always ours minus 2.
     */
    private final RecyclerView.Adapter wrappedAdapter;
    private final RefreshHeaderLayout refreshHeader;
    private final LinearLayout headerContainer;
    private final LinearLayout footerContainer;
    private final FrameLayout loadMoreFooterContainer;

    public WrapperAdapter(RecyclerView.Adapter wrappedAdapter, RefreshHeaderLayout refreshHeader, LinearLayout headerContainer, LinearLayout footerContainer, FrameLayout loadMoreFooterContainer) {
        this.wrappedAdapter = wrappedAdapter;
        this.refreshHeader = refreshHeader;
        this.headerContainer = headerContainer;
        this.footerContainer = footerContainer;
        this.loadMoreFooterContainer = loadMoreFooterContainer;
        // dataObserver is a field initializer, so it is already assigned when the constructor body
        // runs; registering here forwards every later change in the wrapped data.
        this.wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    // handle full span
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a lookup; the staggered-grid case is handled per holder in
        // onViewAttachedToWindow below.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int positon) {
                    // Relies on the RecyclerView's adapter being a WrapperAdapter when the lookup
                    // runs; the cast fails otherwise.
                    WrapperAdapter adapter = (WrapperAdapter) recyclerView.getAdapter();
                    // The four container rows take the span count as their size, and
                    // wrapped items take 1.
                    return isSpecialViewType(adapter.getItemViewType(positon)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Staggered grids have no span lookup, so each container row marks its own layout params
        // full-span as it attaches.
        if (isSpecialViewType(getItemViewType(holder.getLayoutPosition()))) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private boolean isSpecialViewType(int viewType) {
        // The four reserved types are Integer.MIN_VALUE, MIN_VALUE + 1, MAX_VALUE - 1 and
        // MAX_VALUE; a wrapped adapter returning any of these would be treated as a container row.
        return viewType == Integer.MIN_VALUE || viewType == -2147483647 || viewType == 2147483646 || viewType == Integer.MAX_VALUE;
    }

    @Override
    public int getItemCount() {
        // With 3 wrapped items this gives 7 positions: 0 refresh header, 1 header container, 2 to
        // 4 wrapped items 0 to 2, 5 footer container, 6 load-more footer.
        return wrappedAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = Integer.MIN_VALUE;
        } else if (position == 1) {
            viewType = -2147483647;
        } else if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            viewType = wrappedAdapter.getItemViewType(position - 2);
        } else if (position == wrappedAdapter.getItemCount() + 2) {
            //another Footer
            viewType = 2147483646;
        } else if (position == wrappedAdapter.getItemCount() + 3) {
            //load more Footer
            viewType = Integer.MAX_VALUE;
        } else {
            // Reached only for a negative position or one at or past getItemCount().
            throw new IllegalArgumentException("Wrong type! Position = " + position);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == Integer.MIN_VALUE) {
            holder = new RefreshHeaderContainerViewHolder(refreshHeader);
        } else if (viewType == -2147483647) {
            holder = new HeaderContainerViewHolder(headerContainer);
        } else if (viewType == 2147483646) {
            holder = new FooterContainerViewHolder(footerContainer);
        } else if (viewType == Integer.MAX_VALUE) {
            holder = new LoadMoreFooterContainerViewHolder(loadMoreFooterContainer);
        } else {
            // Any type outside the reserved four is created by the wrapped adapter, so the holders
            // it gets to bind are always its own.
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Container rows need no binding, because their holders wrap the container views given to
        // the constructor.
        if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            wrappedAdapter.onBindViewHolder(holder, position - 2);
        }
    }

    /**
     * Shifts each wrapped position by 2 so that changes land past the refresh header and header
     * container; for example, an insert at wrapped 0 becomes an insert at 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            WrapperAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            WrapperAdapter.this.notifyItemRangeChanged(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            WrapperAdapter.this.notifyItemRangeChanged(positionStart + 2, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            WrapperAdapter.this.notifyItemRangeInserted(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            WrapperAdapter.this.notifyItemRangeRemoved(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Forwarded as a single move of one row, using the two shifted positions.
            WrapperAdapter.this.notifyItemMoved(fromPosition + 2, toPosition + 2);
        }
    };

    // View Holder
    static class RefreshHeaderContainerViewHolder extends RecyclerView.ViewHolder {

        public RefreshHeaderContainerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderContainerViewHolder extends RecyclerView.ViewHolder {

        public HeaderContainerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterContainerViewHolder extends RecyclerView.ViewHolder {

        public FooterContainerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class LoadMoreFooterContainerViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreFooterContainerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
