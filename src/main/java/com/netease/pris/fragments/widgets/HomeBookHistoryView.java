/*
 * Shows the reading history as a paged strip with a title, a page indicator and an empty
 * placeholder. The constructor works out a shared cell width and height from the screen width and
 * dimension resources. onFinishInflate finds the child views and gives the pager and the
 * placeholder that height. setItems copies a new list only when the ids, their order, the editing
 * state or the mustIn flag differ, creates the adapter on first use and then calls refresh, which
 * switches visibility and notifies the adapter. startEditing and stopEditing also go through
 * refresh, and findCellByBookId searches the views held in cellViews.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.common.util.BookBadgeResolver;
import com.netease.pris.R;
import com.netease.pris.activity.view.HomeBookHistoryIndicator;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HomeBookHistoryView extends LinearLayout {

    View titleView;

    HomeBookHistoryViewPager viewPager;

    View emptyView;

    HomeBookHistoryIndicator indicator;

    HistoryPagerAdapter adapter;

    List<IGroupable> items;

    /**
     * Each handler is built per instance and receives this view, so it can reach the items and the
     * editing state.
     */
    OnClickListener itemClickListener = new CellClickListener(this);

    OnLongClickListener longClickListener = new CellLongClickListener(this);

    CellActionCallback cellActionCallback = new CellActionListener(this);

    ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(this);

    /**
     * Static, so all instances share the value from the most recent constructor: the cover height
     * for itemWidth plus one cellview_padding.
     */
    public static int itemHeight;

    HistoryListener listener;

    OnLongClickListener historyLongClickListener;

    /**
     * A third of the screen width, less home_padding and home_info_left_padding, less
     * cellview_padding on both sides. Also static and overwritten by each construction.
     */
    public static int itemWidth;

    boolean editing = false;

    /**
     * Keyed by Integer and created lazily in setItems. Every refresh empties it, and
     * findCellByBookId scans whatever has been stored in it since then.
     */
    Hashtable<Integer, View> cellViews;

    public HomeBookHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: a screen 1080 wide with both paddings at 30 gives (1080 - 60) / 3 = 340, and a
        // cellview_padding of 10 brings that to 320. A cover ratio of 1.4 then gives 448, and the
        // padding makes 458.
        itemWidth = (PhoneUtil.getScreenSize(context)[0]
                - context.getResources().getDimensionPixelSize(R.dimen.home_padding) - context
                    .getResources().getDimensionPixelSize(R.dimen.home_info_left_padding)) / 3;
        itemWidth -= context.getResources().getDimensionPixelSize(R.dimen.cellview_padding) * 2;
        itemHeight = (int) (itemWidth * BookBadgeResolver.getCoverRatio());
        itemHeight += context.getResources().getDimensionPixelSize(R.dimen.cellview_padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        viewPager = (HomeBookHistoryViewPager) findViewById(R.id.pager);
        // The pager's layout params are changed in place before the first layout pass, so the
        // pager and the placeholder both take itemHeight. The pager stays GONE until refresh finds
        // items.
        LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.height = itemHeight;
        viewPager.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(pageChangeListener);

        emptyView = findViewById(R.id.empty);
        lp = (LayoutParams) emptyView.getLayoutParams();
        lp.height = itemHeight;

        indicator = (HomeBookHistoryIndicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public void resetIndicator() {
        if (indicator != null) {
            indicator.refreshBackground();
        }
    }

    public void startEditing() {
        editing = true;
        refresh();
    }

    /**
     * Compares by position using getId().equals, so a reorder counts as a change, while new
     * objects with the same ids do not. A different size returns true at once. items must be
     * non-null, which setItems ensures.
     */
    private boolean hasItemsChanged(List<IGroupable> list) {
        int old = items.size();
        if (old == list.size()) {
            for (int i = 0; i < old; i++) {
                IGroupable oReading = items.get(i);
                IGroupable reading = list.get(i);
                if (!oReading.getId().equals(reading.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null list is ignored and the current state is kept. The editing parameter shadows the
     * field; the field only changes when a rebuild happens.
     */
    public void setItems(List<IGroupable> readings3, boolean editing, boolean mustIn) {
        if (readings3 == null) {
            return;
        }

        if (items == null) {
            items = new ArrayList<IGroupable>();
        }

        if (cellViews == null) {
            cellViews = new Hashtable<Integer, View>();
        }

        // mustIn forces a rebuild even when the ids and the editing state are unchanged.
        if (hasItemsChanged(readings3) || this.editing != editing || mustIn) {

            this.editing = editing;

            // The entries are copied into items, so later changes to the caller's list are only
            // picked up by the next setItems.
            items.clear();
            items.addAll(readings3);

            // The adapter is created and attached only once; later calls reuse it and rely on
            // notifyDataSetChanged in refresh.
            if (adapter == null) {
                adapter = new HistoryPagerAdapter(this, getContext());
                viewPager.setAdapter(adapter);
            }

            refresh();
        }
    }

    /**
     * Needs items, cellViews and the adapter, which are created by setItems, so it must not run
     * before the first setItems. That includes the calls made through startEditing and
     * stopEditing. With zero items only the placeholder is shown.
     */
    final void refresh() {
        cellViews.clear();

        int total = items.size();
        if (total == 0) {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The page indicator is only shown when the items span more than one page
            if (total > 3) {
                indicator.setVisibility(View.VISIBLE);
                // The indicator gets the adapter's page count, not the item count, and starts at
                // the pager's current page.
                indicator.setTotalItems(adapter.getCount());
                indicator.setCurrentItem(viewPager.getCurrentItem());
            } else {
                indicator.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

    }

    public boolean isEditing() {
        return editing;
    }

    public void stopEditing() {
        editing = false;
        refresh();
    }

    public void setHistoryLongClick(OnLongClickListener listener) {
        this.historyLongClickListener = listener;
    }

    /**
     * Returns null for a null id or when no stored cell matches. It goes through every stored row
     * of either row type and each child index through getCell, skipping null cells. The first id
     * match found in Hashtable enumeration order is returned.
     */
    public View findCellByBookId(String book_id) {
        if (book_id == null)
            return null;
        Enumeration<View> views = cellViews.elements();
        while (views.hasMoreElements()) {
            View view = views.nextElement();
            if (view instanceof HomeBookHistoryItem) {
                HomeBookHistoryItem item = (HomeBookHistoryItem) view;
                int childCount = item.getChildCount();
                for (int k = 0; k < childCount; k++) {
                    HomeBookHistoryCell cell = item.getCell(k);

                    if (cell != null && cell.getBook().getId().equals(book_id)) {
                        return cell;
                    }
                }
            } else if (view instanceof HomeBookHistoryOtherItem) {
                HomeBookHistoryOtherItem item = (HomeBookHistoryOtherItem) view;
                int childCount = item.getChildCount();
                for (int k = 0; k < childCount; k++) {
                    HomeBookHistoryCell cell = item.getCell(k);

                    if (cell != null && cell.getBook().getId().equals(book_id)) {
                        return cell;
                    }
                }
            }

        }

        return null;
    }

}
