package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.FrameLayout;

/** Row of RecyclerViewHelper that holds the pull-to-refresh header; its height is the pulled distance. */
public class RefreshHeaderLayout extends FrameLayout {
    public RefreshHeaderLayout(Context context) {
        super(context);
    }
}
