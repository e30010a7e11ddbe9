/*
 * A TextView whose measured width is capped at the info_flow_from_width dimension, read once at
 * construction. After normal measuring, if the width minus right padding exceeds the cap, the
 * width is set to the cap and the height kept.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.pris.R;

public class ArticleFromTextView extends TextView {

    private int maxWidth;

    public ArticleFromTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.info_flow_from_width);
    }

    public ArticleFromTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleFromTextView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with a 120px cap: 150px with 10px padding tests 140 and becomes 120. A 125px
        // measure with 10px padding tests 115 and stays 125.
        if (getMeasuredWidth() - getPaddingRight() > maxWidth) {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
        }
    }

}
