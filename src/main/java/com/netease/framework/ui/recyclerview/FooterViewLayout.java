package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.LinearLayout;

/** Row of RecyclerViewHelper below the items: holds the added footer views. */
public class FooterViewLayout extends LinearLayout {
    public FooterViewLayout(Context context) {
        super(context);
    }
}
