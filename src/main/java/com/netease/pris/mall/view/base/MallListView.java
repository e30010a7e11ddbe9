/*
 * Base for paged mall lists. bindListView styles the list and installs a scroll listener. That
 * listener calls loadNextPage when the bottom is reached and tells the current BucketCursorAdapter
 * whether the list is scrolling. onSizeChanged sends the new column count to that adapter. destroy
 * detaches the listener and the adapter, so bindListView must run again before the view is reused.
 */
package com.netease.pris.mall.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.util.ResourceUtil;

public abstract class MallListView extends ViewpagerBaseView {

    /**
     * Can run several times for one page, because both scroll callbacks trigger it while the end
     * is visible.
     */
    protected abstract void loadNextPage();

    protected abstract BucketCursorAdapter getCurrentAdapter();

    public MallListView(Context context) {
        super(context);

    }

    public MallListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the list in the inherited field that the scroll listener, onSizeChanged and destroy
     * all depend on.
     */
    protected void bindListView(final SaveStatListView listView) {
        this.listView = listView;
        this.listView.setDividerHeight(0);
        this.listView.setOnScrollListener(scrollListener);
        this.listView.setCacheColorHint(0);
        this.listView.setFadingEdgeLength(0);
        this.listView.setFastScrollEnabled(false);
        this.listView.setSelector(ResourceUtil.getColorId(context, "translucent"));
    }
    
    /**
     * After this, scrollListener is null, so a later bindListView would install no listener.
     */
    public void destroy() {
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        scrollListener = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // With first visible item 10, 5 visible and 15 in total, the last row is on screen and
            // the next page is requested; an empty list (total 0) or a list with no adapter never
            // triggers it.
            if (listView != null) {
                final ListAdapter adapter = listView.getAdapter();
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && adapter != null) {
                    loadNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            final BucketCursorAdapter adapter = getCurrentAdapter();
            if (listView != null && adapter != null) {
                // List positions include header and footer rows, so with 20 adapter rows this
                // fires when list position 20, one past the last adapter row, is visible.
                if (listView.getLastVisiblePosition() == adapter.getCount()) {
                    loadNextPage();
                }

                if (adapter != null) {
                    // Only the idle state counts as not scrolling; touch scrolling and flinging
                    // both report scrolling to the adapter.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.updateScrolling(false, view);
                    } else {
                        adapter.updateScrolling(true, view);
                    }
                }
            }
        }
    };

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The column count from getItemColumn is pushed on every resize, and notifyDataSetChanged
        // regroups the rows for it.
        int column = getItemColumn();

        if (listView != null) {
            BucketCursorAdapter currentAdapter = getCurrentAdapter();
            if (null != currentAdapter) {
                currentAdapter.setItemsPerRow(column);
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
}
