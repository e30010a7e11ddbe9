package com.netease.yq.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout whose corners, fill and border are set through its {@link YQViewHelper}. */
public class YQFrameLayout extends FrameLayout {
    private final YQViewHelper helper = new YQViewHelper(this);

    public YQFrameLayout(Context context) {
        super(context);
    }

    public YQFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YQViewHelper getHelper() {
        return helper;
    }
}
