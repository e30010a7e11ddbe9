/*
 * A horizontal row whose children are FrameLayout wrappers, each holding at most one
 * HomeBookHistoryCell; addCell and getCell address a wrapper by its index. When the width is
 * EXACTLY specified, onMeasure splits the padded width equally and gives the last child the
 * remainder. onLayout then places the children side by side from the left padding. The wrappers
 * must already exist as children before addCell or getCell is called.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HomeBookHistoryItem extends ViewGroup {

    public HomeBookHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void addCell(HomeBookHistoryCell cell, int index) {
        // index must name an existing FrameLayout child; the cell fills that wrapper completely.
        FrameLayout wrapper = (FrameLayout) getChildAt(index);
        wrapper.addView(cell, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
    
    public HomeBookHistoryCell getCell(int index) {
        FrameLayout wrapper = (FrameLayout) getChildAt(index);
        // Returns null for an empty wrapper, and otherwise the wrapper's first child.
        return wrapper.getChildCount() == 0 ? null : (HomeBookHistoryCell)wrapper.getChildAt(0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        // For any other width mode the children are not measured, but the view still reports the
        // raw spec sizes.
        if (mode == MeasureSpec.EXACTLY) {
            final int childCount = getChildCount();
            final int offsetWidth = desiredWidth - getPaddingLeft()
                    - getPaddingRight();
            final int offsetHeight = desiredHeight - getPaddingTop()
                    - getPaddingBottom();
            int totalWidth = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Divides the width equally; the last child takes the remainder
                if (i == childCount - 1) {
                    child.measure(MeasureSpec.makeMeasureSpec(
                            offsetWidth - totalWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(offsetHeight,
                                    MeasureSpec.EXACTLY));
                } else {
                    // Example: an inner width of 1000 with 3 children gives 333 and 333, and the
                    // last child gets 1000 − 666 = 334.
                    totalWidth += offsetWidth / childCount;
                    child.measure(MeasureSpec.makeMeasureSpec(offsetWidth
                            / childCount, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(offsetHeight,
                                    MeasureSpec.EXACTLY));

                }
            }
        } // End of if(measureSpec)
        this.setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();
        int right = left;
        // Children extend to the full measured height, so the bottom padding is not subtracted at
        // layout time.
        int bottom = this.getMeasuredHeight();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (i == count - 1) {
                // The last child stretches to the measured width. With left padding 10, width 1000
                // and 3 children, the children span 10–340, 340–670 and 670–1000.
                right = this.getMeasuredWidth();
            } else {
                right += child.getMeasuredWidth();
            }
            child.layout(left, top, right, bottom);
            left = right;
        }
    }
}
