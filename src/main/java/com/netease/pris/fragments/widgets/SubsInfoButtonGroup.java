/*
 * Lays out its non-GONE children in one row with equal widths and a fixed spacing between them;
 * the last child takes any remainder. onMeasure splits the width, and onLayout places the children
 * left to right using those measured widths.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;

public class SubsInfoButtonGroup extends ViewGroup {

    /**
     * The gap between neighbouring shown children, read from styleable index 0 and truncated to
     * whole pixels.
     */
    int spacing;
    
    public SubsInfoButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubsInfoButtonGroup);
        spacing = (int) a.getDimension(0, 0);
        a.recycle();
        
    }

    public SubsInfoButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubsInfoButtonGroup(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured only when the width is exact. Otherwise they keep their previous
        // measurement, and the group still reports the spec sizes.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int child = getChildCount();
            int childNum = getShownChildCount();
            // For example, width 320, padding 10 on each side, spacing 8 and three shown children
            // leave 300 - 16 = 284. The first two children get 94 each and the last gets 284 - 188
            // = 96.
            int width_remain = width - getPaddingLeft() - getPaddingRight() - spacing * (childNum -1);
            int width_current = 0;
            int width_child = 0;
            // Every child is forced to the full inner height.
            int height_child = height - getPaddingTop() - getPaddingBottom();
            int childIndex = 0;
            for (int i = 0; i < child; ++i) {
                View viewChild = getChildAt(i);
                if(viewChild.getVisibility() != GONE) {
                    if (childIndex == childNum - 1) {
                        width_child = width_remain - width_current;
                    }
                    else {
                        width_child = childNum == 0 ? 0 : width_remain / childNum;
                        width_current += width_child;
                    }
                    int specW = MeasureSpec.makeMeasureSpec(width_child, MeasureSpec.EXACTLY);
                    int specH = MeasureSpec.makeMeasureSpec(height_child, MeasureSpec.EXACTLY);
                    viewChild.measure(specW, specH);
                    childIndex++;
                }
            }
        }
        
        setMeasuredDimension(width, height);
    }

    /**
     * INVISIBLE children are counted and keep their slot; only GONE ones are skipped.
     */
    private int getShownChildCount() {
        int childCount = super.getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int child = getChildCount();
        int childNum = getShownChildCount();
        int left_child = getPaddingLeft();
        int top_child = getPaddingTop();
        int right_child = 0;
        // Children extend to the measured height less the bottom padding.
        int bottom_child = getMeasuredHeight() - getPaddingBottom();
        int childIndex  = 0;
        for (int i = 0; i < child; ++i) {
            View viewChild = getChildAt(i);
            if (viewChild.getVisibility() != GONE) {
                if (childIndex == childNum - 1) {
                    //last one
                    right_child = getMeasuredWidth() - getPaddingRight(); 
                }
                else {
                    // Adding spacing here and to left_child below shifts both edges together, so
                    // each child keeps its measured width.
                    right_child = left_child + viewChild.getMeasuredWidth();
                    if (childIndex > 0) {
                        right_child += spacing;                    
                    }
                }
                
                if (childIndex > 0) {
                    left_child += spacing;
                }
                // Continuing the example, the children span 10 to 104, 112 to 206 and 214 to 310.
                // The last child ends at the measured width minus the right padding.
                viewChild.layout(left_child, top_child, right_child, bottom_child);
                
                left_child = right_child;
                
                childIndex++;
            }
        }
    }

}
