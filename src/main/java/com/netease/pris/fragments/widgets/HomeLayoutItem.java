/*
 * Stretches every child to its own full size and can draw one-pixel divider lines over its
 * children. The three boolean flags, set through their setters, choose which edges get a line.
 * dispatchDraw draws the lines after the children, but only when the data tagged on the first
 * child allows it. The layout of the children does not depend on those flags.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class HomeLayoutItem extends ViewGroup {

    private int dividerColor;

    boolean needDrawDivider = false;

    boolean isFirstLineInList = false;

    boolean isLastOneInLine = false;

    public HomeLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeLayoutItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeLayoutItem(Context context) {
        this(context, null);
    }

    /**
     * Children are measured to the full width and height only in EXACTLY width mode; the mode of
     * the height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }

        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // All children are stacked at the origin with the same size, so later children are
            // drawn over earlier ones.
            getChildAt(i).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Dividers are drawn only for items of type 0 or 1, or whose first child is visible
        boolean visible = getChildCount() > 0;
        if (visible) {
            View child0 = getChildAt(0);
            Object tag = child0.getTag();
            // An untagged first child, or a tag of another type, stops every divider from being
            // drawn, even when needDrawDivider is set.
            visible = tag != null && tag instanceof HistoryItemData;
            if (visible) {
                HistoryItemData holder = ((HistoryItemData) tag);
                visible = (holder.type == 0)
                        || (holder.type == 1) || (child0.getVisibility() == View.VISIBLE);
            }
        }
        if (needDrawDivider && visible) {
            Paint dividerPaint = new Paint();
            // The colour is resolved from SkinManager on every draw.
            dividerColor = SkinManager.getInstance(getContext()).getColor(R.color.transparent);
            dividerPaint.setColor(dividerColor);
            // The top line is drawn only for the first row, the right line for every item except
            // the last in its row, and the bottom line always. Each line is one pixel thick, along
            // the view's edge.
            if (isFirstLineInList) {
                canvas.drawRect(0, 0, getWidth(), 1, dividerPaint);
            }

            if (!isLastOneInLine) {
                canvas.drawRect(getWidth() - 1, 0, getWidth(), getHeight(), dividerPaint);
            }

            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }

    }

    public void setNeedDrawDivider(boolean needDrawDivider) {
        this.needDrawDivider = needDrawDivider;
    }

    public void setIsFirstLineInList(boolean isFirstLineInList) {
        this.isFirstLineInList = isFirstLineInList;
    }

    public void setIsLastOneInLine(boolean isLastOneInLine) {
        this.isLastOneInLine = isLastOneInLine;
    }

}
