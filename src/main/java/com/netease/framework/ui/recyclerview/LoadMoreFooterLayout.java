package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.widget.FrameLayout;

/** Last row of RecyclerViewHelper: holds the load-more footer. */
public class LoadMoreFooterLayout extends FrameLayout {
    public LoadMoreFooterLayout(Context context) {
        super(context);
    }
}
