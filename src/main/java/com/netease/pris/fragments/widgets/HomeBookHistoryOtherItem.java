/*
 * A row that lays out exactly its first two children, each one third of the padded width,
 * separated by equal gaps. onMeasure computes the cell width and the gap when the width is EXACTLY
 * specified, and onLayout places child 0 after one gap and child 1 one gap after it. The view
 * needs at least two children, and getCell expects each child to be a FrameLayout wrapper.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HomeBookHistoryOtherItem extends ViewGroup{
    /**
     * Set during measurement and read in onLayout. It stays at its last value, initially 0, when
     * the width is not EXACTLY specified.
     */
    int paddingWidth;
    
    public HomeBookHistoryOtherItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HomeBookHistoryCell getCell(int index) {
        FrameLayout wrapper = (FrameLayout) getChildAt(index);
        return wrapper.getChildCount() == 0 ? null : (HomeBookHistoryCell)wrapper.getChildAt(0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            final int childCount = getChildCount();
            final int offsetWidth = desiredWidth - getPaddingLeft()
                    - getPaddingRight();
            final int offsetHeight = desiredHeight - getPaddingTop()
                    - getPaddingBottom();
            final int cellWidth = offsetWidth / 3;
            // two cells of a third each; the rest is split into three gaps
            paddingWidth = (offsetWidth - 2*cellWidth)/3;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(
                        cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(offsetHeight,
                                MeasureSpec.EXACTLY));
            }
        } // End of if(measureSpec)
        this.setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View imageView = getChildAt(0);
        int left = getPaddingLeft() + paddingWidth;
        int top = getPaddingTop();
        int right = left + imageView.getMeasuredWidth();
        // Both children use the first child's measured height for their bottom edge.
        int bottom = top+imageView.getMeasuredHeight();
        imageView.layout(left, top, right, bottom);
        final View textView = getChildAt(1);
        // The second child starts one gap after the first and keeps its own measured width.
        left = right + paddingWidth;
        right = left + textView.getMeasuredWidth();
        textView.layout(left, top, right, bottom);
    }
}
