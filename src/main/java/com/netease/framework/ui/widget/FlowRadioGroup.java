/*
 * A RadioGroup that lays its buttons out left to right and wraps them onto new rows instead of
 * keeping one line. onMeasure and onLayout walk the visible children with the same wrapping rule:
 * the current child stays on the row only if it and the next child together fit the available
 * width. onMeasure adds up the row heights to get the group height, and onLayout places each child
 * using its measured size. getCheckedName returns the checked button's text.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 流式的布局
 */
public class FlowRadioGroup extends RadioGroup {

    private Context context;
    private int radioButtonLayoutId;
   

    public FlowRadioGroup(Context context) {
        this(context, null);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // 测量宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeight = 0;
        // Every child's params are cast to LinearLayout.LayoutParams, which
        // RadioGroup.LayoutParams extends.
        int cCount = getChildCount();
        int cTop = getPaddingTop();
        int cLeft = getPaddingLeft();
        // This is the width offered by the parent in this pass.
        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // Each child is measured against the parent's spec minus padding and its own margins,
            // before any wrapping is worked out.
            childView.measure(
                    getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
        }
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // Both horizontal margins are added before the child, so the left edge is offset by
            // leftMargin plus rightMargin.
            int cLeft2 = cLeft + lp.leftMargin + lp.rightMargin;
            // 当前项与下一项放在同一行时的右边界，最后一项视为占满一行
            int nextRight;
            // The lookahead uses the next child's measured width even if that child is GONE.
            if ((i + 1) < cCount) {
                nextRight = cLeft2 + childView.getMeasuredWidth()
                        + getChildAt(i + 1).getMeasuredWidth();
            } else {
                nextRight = cLeft2 + measureWidth;
            }
            int cHeight = lp.topMargin + lp.bottomMargin + childView.getMeasuredHeight();
            // Example with width 300, no padding or margins and three 100 px children: i=0 gives
            // 200 and i=1 gives 300, both fitting, while the last child always ends its row, so
            // the height is one row.
            if (nextRight <= measureWidth
                    && (i + 1) != cCount) {
                cLeft = cLeft2 + childView.getMeasuredWidth();
            } else {
                cLeft = measureWidth;
            }
            if (nextRight > measureWidth) {
                cLeft = getPaddingLeft();
            }
            // A row adds only the height of the child that ends it, not the tallest child in the
            // row.
            if (nextRight > measureWidth) {
                cTop += cHeight;
            } else if ((i + 1) == cCount) {
                cTop += cHeight;
            }
        }
        mHeight = cTop + getPaddingBottom();
        // resolveSize gives the spec size under EXACTLY, caps mHeight under AT_MOST and returns
        // mHeight unchanged under UNSPECIFIED.
        setMeasuredDimension(resolveSize(measureWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        int cLeft = getPaddingLeft();
        int cTop = getPaddingTop();
        // This uses the measured width from onMeasure rather than r - l, so the wrap points match
        // those used in measuring.
        int measureWidth = getMeasuredWidth();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            int cLeft2 = cLeft + lp.leftMargin + lp.rightMargin;
            int nextRight;
            if ((i + 1) < cCount) {
                nextRight = cLeft2 + childView.getMeasuredWidth()
                        + getChildAt(i + 1).getMeasuredWidth();
            } else {
                nextRight = cLeft2 + measureWidth;
            }
            // The child is placed first and only then is the row broken, so a child that fails the
            // lookahead still sits on the current row and the next child starts a new one.
            cLeft = cLeft2 + childView.getMeasuredWidth();
            childView.layout(cLeft2, cTop + lp.topMargin, cLeft, cTop + lp.topMargin + childView.getMeasuredHeight());
            if (nextRight > measureWidth) {
                cLeft = getPaddingLeft();
            }
            if (nextRight > measureWidth) {
                cTop += childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }

    }

    public void setRadioButtonLayoutId(int radioButtonLayoutId) {
        this.radioButtonLayoutId = radioButtonLayoutId;
    }

    /**
     * Returns null when nothing is checked, when no RadioButton has that id, or when its text is
     * null.
     */
    public String getCheckedName() {
        String checkedName = null;
        int id = this.getCheckedRadioButtonId();

        if (id != -1) {
            RadioButton rb = findViewById(id);

            if (rb != null && rb.getText() != null) {
                checkedName = rb.getText().toString();
            }
        }

        return checkedName;
    }
}
