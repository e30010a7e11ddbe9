/*
 * Lays its children out side by side in one row. The space inside the padding is split into equal
 * widths, and every child gets the full inner height.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class HomeListItem extends ViewGroup {

    public HomeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListItem(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int count = getChildCount();
            int pl = getPaddingLeft();
            // pt is read from the right padding, so pw is the width between the left and right
            // padding.
            int pt = getPaddingRight();

            int pw = width - pl - pt;
            int ph = height - getPaddingTop() - getPaddingBottom();

            // Equal widths; the last child takes the remainder
            int sum = 0;
            // Example: with an inner width of 100 and three children, the first two get 100 / 3 =
            // 33 each and the last gets 100 - 66 = 34. Nothing is measured when the width mode is
            // not EXACTLY.
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (i == count - 1) {
                    view.measure(MeasureSpec.makeMeasureSpec(pw - sum, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ph,
                            MeasureSpec.EXACTLY));
                } else {
                    sum += pw / count;
                    view.measure(MeasureSpec.makeMeasureSpec(pw / count, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(ph, MeasureSpec.EXACTLY));
                }
            }

        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int width = x;
        // Every child runs from the top padding down to the measured height less the bottom
        // padding.
        int height = getMeasuredHeight() - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Each child starts where the previous one ended. The last one extends to the measured
            // width less the right padding.
            if (i == count - 1) {
                // The last child's right edge comes from the layout's own width, not from the
                // child's measured width, so it always reaches the right padding.
                width = getMeasuredWidth() - getPaddingRight();
            } else {
                width += view.getMeasuredWidth();
            }
            view.layout(x, y, width, height);
            x = width;
        }
    }

}
