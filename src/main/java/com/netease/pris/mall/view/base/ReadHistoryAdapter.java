/*
 * Binds reading-history rows from a cursor into bucketed list cells. Each bind builds a
 * ReadHistory from the cursor row and the current type, hands it to the cell's history view, tags
 * that view with it and attaches the shared click listener.
 */
package com.netease.pris.mall.view.base;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.mall.view.ReadHistoryItem;
import com.netease.pris.util.ResourceUtil;

public class ReadHistoryAdapter extends BucketCursorAdapter {
    
    /**
     * 显示时阅读历史类型
     */
    private int                 type                = 0;
    /**
     * Set by setItemClickListener and cleared by close.
     */
    private View.OnClickListener itemClickListener;

    public ReadHistoryAdapter(Context context, int itemColumn, Cursor cursor, boolean autoRequery) {
        super(context, ResourceUtil.getLayoutId(context,
                "book_topic_item"), ResourceUtil.getLayoutId(context,
                "read_history_list_item"), itemColumn, cursor, autoRequery);
    }

    /**
     * Stores the history type used when the next rows are built and bound.
     */
    public void isNotLastInRow(int type) {
        this.type = type;
    }
    
    /**
     * Only rows bound after this call get the listener.
     */
    public void setItemClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public void close() {
        itemClickListener = null;
        super.close();
    }

	/**
	 * The column count and isMoreLayout are ignored, so every cell, a "more" cell included, binds
	 * a history from the current row.
	 */
	@Override
	protected void bindHolder(Cursor cursor, int start, int columnCount,
			ViewHolder viewHolder, boolean isMoreLayout) {
        BuckedEntryLayout layout = viewHolder.layout;
        ReadHistoryItem infoView = (ReadHistoryItem) ResourceUtil.findViewByName(context,
                "read_history_item", layout);
        ReadHistory history = new ReadHistory(cursor, type);
        infoView.bindHistory(history, type);
        // The tag is the ReadHistory itself, not the ViewHolder, so click handlers must read it as
        // that type.
        infoView.setTag(history);
        infoView.setOnClickListener(itemClickListener);
	}

}
