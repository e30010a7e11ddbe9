package com.netease.yq.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout whose corners, fill and border are set through its {@link YQViewHelper}. */
public class YQLinearLayout extends LinearLayout {
    private final YQViewHelper helper = new YQViewHelper(this);

    public YQLinearLayout(Context context) {
        super(context);
    }

    public YQLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YQViewHelper getHelper() {
        return helper;
    }
}
