package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list view of the paged store and search views (declared in their layouts). */
public class SaveStatListView extends ListView {
    public SaveStatListView(Context context) {
        super(context);
    }

    public SaveStatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveStatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
