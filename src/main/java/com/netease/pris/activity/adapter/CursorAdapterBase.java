package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Cursor adapter of the source and message lists. The rows are marked stale while a refresh from
 * the net runs (setDataReady(false)) and ready again once the cursor is requeried; image loading
 * can be switched off for the rows.
 */
public abstract class CursorAdapterBase extends RefreshTimerCursorAdapter {

    private boolean dataReady = true;

    private boolean imageLoadEnabled = true;

    public CursorAdapterBase(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public void setDataReady(boolean ready) {
        dataReady = ready;
        if (ready) {
            onDataLoaded();
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public void setImageLoadEnabled(boolean enabled) {
        if (imageLoadEnabled != enabled) {
            imageLoadEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isImageLoadEnabled() {
        return imageLoadEnabled;
    }

    @Override
    protected void onRefresh() {
        onDataChanged();
    }

    /** Called after the cursor's content changed and the list was refreshed. */
    protected abstract void onDataChanged();

    /** Called when the rows are ready again after a refresh. */
    public abstract void onDataLoaded();
}
