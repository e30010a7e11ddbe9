/*
 * Lays out four child views in a two-by-two grid, with horizontal and vertical gaps read from XML
 * attributes. onMeasure takes the padded inner area, less one gap each way, splits it into halves
 * and gives each child an exact size. onLayout places the first child top-left and positions the
 * others from its measured size plus the gaps. The right column and bottom row extend to the
 * padded edges.
 */
package com.netease.bookshelf.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.bookshelf.R;

public class HomeGroupItem extends ViewGroup {

    private View groupOneView;

    private View groupTwoView;

    private View groupThreeView;

    private View groupFourView;

    /**
     * Space between the left and right columns, in pixels; 0 when the attribute is absent.
     */
    private int horizontalGap = 0;

    private int verticalGap = 0;

    public HomeGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dimensions are truncated to int, and the TypedArray is recycled after both reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeGroupItem);
        horizontalGap = (int) a.getDimension(R.styleable.HomeGroupItem_group_horizontal_spacing, 0);
        verticalGap = (int) a.getDimension(R.styleable.HomeGroupItem_group_vertical_spacing, 0);
        a.recycle();
    }

    public HomeGroupItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeGroupItem(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four ids must be present in the inflated layout, since measuring and layout use
        // these children directly.
        groupOneView = findViewById(R.id.layout_group_one);
        groupTwoView = findViewById(R.id.layout_group_two);
        groupThreeView = findViewById(R.id.layout_group_three);
        groupFourView = findViewById(R.id.layout_group_four);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthModes = MeasureSpec.getMode(widthMeasureSpec);
        // Children are measured only when the width mode is EXACTLY; otherwise they keep their
        // previous measured sizes. The height size is used whatever its mode.
        if (widthModes == MeasureSpec.EXACTLY) {
            int widthWithoutGap = width - horizontalGap;
            int heightWithoutGap = height - verticalGap;
            int realInnerWidth = widthWithoutGap - getPaddingLeft() - getPaddingRight();
            int realInnerHeight = heightWithoutGap - getPaddingTop() - getPaddingBottom();
            // Odd remainders go to the right column and bottom row. Example: width 301, gap 10 and
            // padding 5 on each side give an inner width of 281, so the left column is 140 and the
            // right one 141.
            int widthOne = realInnerWidth / 2;
            int heightOne = realInnerHeight / 2;
            int widthTwo = realInnerWidth - widthOne;
            int heightTwo = heightOne;
            int widthThree = widthOne;
            int heightThree = realInnerHeight - heightOne;
            int widthFour = widthTwo;
            int heightFour = heightThree;
            groupOneView.measure(MeasureSpec.makeMeasureSpec(widthOne, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightOne, MeasureSpec.EXACTLY));
            groupTwoView.measure(MeasureSpec.makeMeasureSpec(widthTwo, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightTwo, MeasureSpec.EXACTLY));
            groupThreeView.measure(MeasureSpec.makeMeasureSpec(widthThree, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightThree, MeasureSpec.EXACTLY));
            groupFourView.measure(MeasureSpec.makeMeasureSpec(widthFour, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightFour, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingLeft() + groupOneView.getMeasuredWidth();
        int bottom = getPaddingTop() + groupOneView.getMeasuredHeight();
        groupOneView.layout(left, top, right, bottom);
        // The right column starts one gap past the first child's right edge and stretches to the
        // padded right edge, so it takes the extra pixel from an odd split.
        int secondLeft = horizontalGap + right;
        groupTwoView.layout(secondLeft, top, getMeasuredWidth() - getPaddingRight(), bottom);
        left = getPaddingLeft();
        // The bottom row begins one vertical gap below the first child.
        int secondTop = verticalGap + bottom;
        groupThreeView.layout(left, secondTop, right, getMeasuredHeight() - getPaddingBottom());
        secondLeft = horizontalGap + right;
        groupFourView.layout(secondLeft, secondTop, getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom());
    }
}
