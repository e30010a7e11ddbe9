package com.netease.pris.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views that span the whole width: each one fills a row of its
 * own, the row's other cells are empty placeholders of the same height.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private ListAdapter originalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Call before setAdapter, as with a ListView. */
    public void addHeaderView(View v) {
        headers.add(v);
    }

    public void addFooterView(View v) {
        footers.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter current = getAdapter();
        if (current instanceof Wrapper) {
            ((Wrapper) current).release();
        }
        originalAdapter = adapter;
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Holds a header or footer, measured to the grid's whole inner width. */
    private class FullWidth extends FrameLayout {
        FullWidth(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeftRight();
            super.onMeasure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    private int getPaddingLeftRight() {
        return getPaddingLeft() + getPaddingRight();
    }

    /** An empty cell as tall as the full-width view of its row. */
    private static class Placeholder extends View {
        View owner;

        Placeholder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), owner == null ? 0 : owner.getMeasuredHeight());
        }
    }

    private class Wrapper extends BaseAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer;

        Wrapper(ListAdapter adapter) {
            this.adapter = adapter;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int dataCells() {
            int n = adapter.getCount();
            int c = columns();
            return footers.isEmpty() ? n : (n + c - 1) / c * c;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns() + dataCells();
        }

        /** The header or footer whose row holds the position, or null for a data cell. */
        private View fullWidthAt(int position) {
            int c = columns();
            int headerCells = headers.size() * c;
            if (position < headerCells) {
                return headers.get(position / c);
            }
            int p = position - headerCells - dataCells();
            return p >= 0 ? footers.get(p / c) : null;
        }

        private int dataIndex(int position) {
            int i = position - headers.size() * columns();
            return i < adapter.getCount() ? i : -1;
        }

        @Override
        public Object getItem(int position) {
            int i = fullWidthAt(position) == null ? dataIndex(position) : -1;
            return i >= 0 ? adapter.getItem(i) : null;
        }

        @Override
        public long getItemId(int position) {
            int i = fullWidthAt(position) == null ? dataIndex(position) : -1;
            return i >= 0 ? adapter.getItemId(i) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int i = fullWidthAt(position) == null ? dataIndex(position) : -1;
            return i >= 0 && adapter.isEnabled(i);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            View full = fullWidthAt(position);
            if (full != null) {
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount();
            }
            int i = dataIndex(position);
            return i >= 0 ? adapter.getItemViewType(i) : adapter.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View full = fullWidthAt(position);
            if (full != null) {
                if (position % columns() == 0) {
                    ViewGroup old = (ViewGroup) full.getParent();
                    if (old != null && !(old instanceof FullWidth)) {
                        old.removeView(full);
                    }
                    if (full.getParent() != null) {
                        return (View) full.getParent();
                    }
                    FullWidth holder = new FullWidth(parent.getContext());
                    holder.addView(full);
                    return holder;
                }
                Placeholder ph = convertView instanceof Placeholder ? (Placeholder) convertView
                        : new Placeholder(parent.getContext());
                ph.owner = (View) full.getParent();
                ph.setVisibility(INVISIBLE);
                return ph;
            }
            int i = dataIndex(position);
            if (i >= 0) {
                return adapter.getView(i, convertView, parent);
            }
            Placeholder ph = convertView instanceof Placeholder ? (Placeholder) convertView
                    : new Placeholder(parent.getContext());
            ph.owner = null;
            ph.setVisibility(INVISIBLE);
            return ph;
        }
    }
}
