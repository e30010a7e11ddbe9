/*
 * A BaseAdapter base class that holds one Cursor and replaces it through swapCursor, which can
 * close the previous cursor and then notifies observers.
 */
package com.netease.framework.ui.adapter;

import android.database.Cursor;
import android.widget.BaseAdapter;

public abstract class MultiItemCursorAdapter extends BaseAdapter {
    // 用于保存游标
    protected Cursor cursor;

    public void swapCursor(Cursor cursor, boolean flag) {
        // Passing the current cursor again does nothing, so it is neither closed nor re-notified.
        if(cursor != this.cursor)
        {
            Cursor oldCursor = this.cursor;
            if(flag && oldCursor != null && !oldCursor.isClosed())
                oldCursor.close();
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    /**
     * 通知界面刷新
     */
    public void setCursor(Cursor cursor) {
        swapCursor(cursor, true);
    }
}
