package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.LinearLayout;

/** Row of RecyclerViewHelper above the items: holds the added header views. */
public class HeaderViewLayout extends LinearLayout {
    public HeaderViewLayout(Context context) {
        super(context);
    }
}
