/*
 * Lays out cursor rows in a ListView as a grid, packing itemsPerRow cursor entries side by side
 * into each list row, with an optional footer cell after the last entry. getView builds or reuses
 * a horizontal LinearLayout row and then fills each cell. bindRow moves the shared cursor to the
 * cell's entry and hands it to the subclass's bindHolder through a ViewHolder cached on the cell's
 * tag. Scroll-state changes are debounced through a Handler and then pushed down the visible view
 * tree, so cells can defer work while the list is moving.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Subclasses supply bindHolder; the row layout must inflate to a LinearLayout and the item layout
 * to a BuckedEntryLayout, or createRowView throws.
 */
public abstract  class BucketCursorAdapter extends BaseAdapter {
    private final String logTag = "BucketCursorAdapter";

    private final int itemLayoutId;

    private final int rowLayoutId;

    protected Context context;

    protected Cursor cursor;
    
    /**
     * Copied into every cell on bind and on each debounced scroll update; cells read it to decide
     * whether to start loading images.
     */
    protected boolean scrolling = false;

    private LayoutInflater inflater;

    /**
     * Public and mutable, so rows already built with another child count are rebuilt by getView
     * rather than reused.
     */
    public int itemsPerRow;

    /**
     * When true, one extra footer cell follows the last cursor entry and counts toward the row
     * total.
     */
    boolean hasFooter;

    /**
     * Only read by getViewHolder; when it is null, cells get a plain ViewHolder.
     */
    private Constructor<? extends ViewHolder> holderConstructor;

    /**
     * Goes through swapCursor, so the first notifyDataSetChanged fires from inside the
     * constructor.
     */
    public BucketCursorAdapter(Context context, int rowLayoutId, int itemLayoutId, int itemsPerRow, Cursor cursor,
            boolean hasFooter) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rowLayoutId = rowLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.itemsPerRow = itemsPerRow;
        swapCursor(cursor, hasFooter);
    }

    public void setItemsPerRow(int itemsPerRow) {
        this.itemsPerRow = itemsPerRow;
    }

    /**
     * Passing the current cursor again only refreshes the list. A different cursor replaces the
     * old one, which is closed first only when okToClose is true and it is still open.
     */
    public void changeCursor(Cursor cursor, boolean okToClose, boolean hasFooter) {
        this.hasFooter = hasFooter;

        if (cursor == this.cursor) {
            notifyDataSetChanged();
        } else {
            if (okToClose && this.cursor != null && !this.cursor.isClosed()) {
                this.cursor.close();
            }
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    /**
     * Always closes the previous cursor, so callers must not keep using it afterwards.
     */
    public void swapCursor(Cursor cursor, boolean hasFooter) {
        changeCursor(cursor, true, hasFooter);
    }

    /**
     * Clears the footer flag while swapping cursors.
     */
    public void setCursor(Cursor cursor) {
        swapCursor(cursor, false);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Drops the context and inflater as well as the cursor. After this, getCount returns 0, but
     * createRowView can no longer inflate rows.
     */
    public synchronized void close() {
        context = null;
        inflater = null;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    public int getCount() {
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        // Rounds up so a partial last row still counts; for example, 7 entries plus a footer with
        // 3 per row gives ceil(8 / 3) = 3 rows.
        return (int) Math.ceil(((double) (hasFooter ? cursor.getCount() + 1 : cursor.getCount())) / itemsPerRow);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // A recycled row is reused only if its child count still equals itemsPerRow, so changing
        // itemsPerRow forces new rows to be built.
        if (convertView == null || ((LinearLayout) convertView).getChildCount() != itemsPerRow) {
            rowView = createRowView(position, parent);
        } else {
            rowView = convertView;
        }

        if (itemsPerRow == 1) {
            bindRow(position, (LinearLayout) rowView, false);
        } else {
            // The last row has no row below it, which changes the bottom edge drawn on its cells;
            // a single-column list passes false for every row.
            bindRow(position, (LinearLayout) rowView, position == getCount() - 1 ? false : true);
        }
        return rowView;
    }

    protected View createRowView(int position, ViewGroup parent) {
        View rowView = inflater.inflate(rowLayoutId, parent, false);
        if (!(rowView instanceof LinearLayout)) {
            throw new ClassCastException("this view should be LinearLayout with horizonal orientation");
        }
        LinearLayout rowContainerView = (LinearLayout) rowView;

        // Each cell gets width 0 and weight 1, so the cells share the row width equally whatever
        // their content.
        for (int i = 0; i < itemsPerRow; i++) {
            ViewGroup child = (ViewGroup) inflater.inflate(itemLayoutId, rowContainerView, false);
            if (!(child instanceof BuckedEntryLayout)) {
                throw new ClassCastException("this view should be derived from BucedEntryLayout");
            }
            // Cells start hidden; bindRow makes each one VISIBLE or INVISIBLE.
            child.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) child.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            } else {
                lp.width = 0;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = 1.0f;
            }
            child.setLayoutParams(lp);
            rowContainerView.addView(child);
        }

        return rowContainerView;
    }

    protected abstract void bindHolder(Cursor cursor, int position, int index, ViewHolder holder, boolean isFooter);

    /**
     * The cell for column i of row position shows cursor entry position * itemsPerRow + i.
     * Synchronized because it moves the shared cursor.
     */
    private synchronized void bindRow(int position, LinearLayout container, boolean hasNextRow) {
        for (int i = 0; i < itemsPerRow; i++) {
            View rawView = container.getChildAt(i);
            BuckedEntryLayout entryRawView = (BuckedEntryLayout) rawView;
            // Applied before the cursor check, so cells receive the scroll flag even when there is
            // no cursor.
            entryRawView.setScrolling(scrolling);
            // For example, row 2 with 3 per row puts index 7 in column 1.
            int index = position * itemsPerRow + i;
            if (cursor == null) {
                break;
            }
            if (index < cursor.getCount()) {
                // The cursor must sit on this entry before bindHolder reads it.
                cursor.moveToPosition(index);
                bindEntry(cursor, position, i, entryRawView, false, hasNextRow);
                entryRawView.setVisibility(View.VISIBLE);
            } else if (index == cursor.getCount() && hasFooter) {
                bindEntry(cursor, position, i, entryRawView, true, hasNextRow);
                entryRawView.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE rather than GONE keeps the empty slots taking space, so cells in a
                // partial last row keep the same width as the others.
                entryRawView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The right edge is drawn for every cell except the last column, and the bottom edge only when
     * another row follows. Single-column lists draw no edges.
     */
    private void bindEntry(Cursor cursor, int row, int index, BuckedEntryLayout rawView, boolean isFooter, boolean hasNextRow) {
        ViewHolder holder = getViewHolder(rawView);
        boolean hasNextInRow = isNotLastInRow(index);
        bindHolder(cursor, row, index, holder, isFooter);

        BuckedEntryLayout layout = holder.layout;

        if (itemsPerRow == 1) {
            layout.setEdges(false, false, false, false);
        } else {
            layout.setEdges(true, true, hasNextInRow, hasNextRow);
        }
    }

    private boolean isNotLastInRow(int index) {
        return index != itemsPerRow - 1;
    }

    /**
     * The holder is built once per cell and kept in the cell's tag. If reflective construction
     * throws, the trace is printed, the tag stays null and null is returned.
     */
    protected ViewHolder getViewHolder(BuckedEntryLayout rawView) {
        if (rawView.getTag() == null) {
            try {
                ViewHolder holder;
                if (holderConstructor != null) {
                    holder = holderConstructor.newInstance();
                    holder.bindView(rawView);
                } else {
                    holder = new ViewHolder();
                }
                // Points the holder back at its own cell, which bindEntry reads for setEdges.
                holder.layout = rawView;
                holder.tag = null;

                rawView.setTag(holder);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return (ViewHolder) rawView.getTag();
    }

    /**
     * Runs on the looper of the thread that created the adapter. A message with what 100 carries
     * the list view, which is walked only if it is still shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                ViewGroup view = (ViewGroup) msg.obj;
                if (view.isShown()) {
                    propagateScrolling(view);
                }
                break;
            }
        }

    };

    public void onScrollStart(ListView view) {
    };

    public void onScrollStop(ListView view) {
    };

    public View getFooterView(ListView view) {
        return null;
    }

    /**
     * Only a real change of state schedules the propagation, so repeated reports of the same state
     * cost nothing.
     */
    public void updateScrolling(Boolean scrolling, AbsListView view) {
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            scheduleScrolling(view);
        }
    }

    /**
     * Walks every nested ViewGroup depth first and sets the current flag on each shown
     * BuckedEntryLayout; cells that are not shown keep the old flag until they are next bound.
     */
    protected void propagateScrolling(ViewGroup layout) {
        if (layout instanceof BuckedEntryLayout && layout.isShown()) {
            BuckedEntryLayout entryLayout = (BuckedEntryLayout) layout;
            entryLayout.setScrolling(scrolling);
        }

        final int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup childLayout = (ViewGroup) child;
                propagateScrolling(childLayout);
            }
        }
    }

    // Debounces the scrolling update: only the last request within 50 ms is applied.
    private void scheduleScrolling(ViewGroup layout) {
        handler.removeMessages(100);
        Message msg = handler.obtainMessage(100, layout);
        handler.sendMessageDelayed(msg, 50);
    }
}
