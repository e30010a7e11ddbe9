package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The buy button's price text; the app font helper gives it the price typeface apart from
 * the other text views.
 */
public class PriceTextView extends TextView {

    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
