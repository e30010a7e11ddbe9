package com.netease.yq.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose corners, fill and border are set through its {@link YQViewHelper}. */
public class YQTextView extends TextView {
    private final YQViewHelper helper = new YQViewHelper(this);

    public YQTextView(Context context) {
        super(context);
    }

    public YQTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YQViewHelper getHelper() {
        return helper;
    }
}
