package com.netease.social.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that cuts text longer than its maximum lines with "…" at the end of the last line.
 */
public class MultiLineEllipsisTextView extends TextView {

    public MultiLineEllipsisTextView(Context context) {
        this(context, null);
    }

    public MultiLineEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
