/*
 * Serves a fixed list of prebuilt views to an AdapterView, one row per list entry. A null entry is
 * built on first display through newView and stored back into the list, so later calls return that
 * same view. Every position has its own view type, and no row is enabled.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SackOfViewsAdapter extends BaseAdapter {
    private List<View> views = null;

    public SackOfViewsAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getViewTypeCount() {
        // Reports at least one type even for an empty list, because ListView rejects a count of
        // zero. With one type per position, a view is never recycled into another row.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = views.get(position);
        // A null slot is filled once and written back with set, so the list passed to the
        // constructor must allow set and must not be shared with code expecting it unchanged.
        if (view == null) {
            view = newView(position, parent);
            views.set(position, view);
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates the view for a position whose slot in the list is still empty.
     */
    protected View newView(int position, ViewGroup parent) {
        throw new RuntimeException("You must override newView()!");
    }
}
