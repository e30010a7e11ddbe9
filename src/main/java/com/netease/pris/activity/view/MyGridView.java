/*
 * A GridView that reports the full height of all its rows instead of a bounded, scrolling height.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView (Context context , AttributeSet attrs , int defStyle) {
        super(context , attrs , defStyle);
    }

    public MyGridView (Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    public MyGridView (Context context) {
        super(context);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec , int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so shifting right by 2 gives the
        // largest size that fits. AT_MOST then lets GridView grow to its content.
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2 , MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec , expandSpec);
    }
}
