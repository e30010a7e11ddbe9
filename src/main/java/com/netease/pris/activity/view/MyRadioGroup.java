package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A row of tab radio buttons that draws a bar under the checked tab and short dividers between
 * the tabs, and reports the old and new checked ids.
 */
public class MyRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface CheckedChangeListener {
        void onCheckChanged(int oldSelectedId, int newSelectedId);
    }

    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private int indicatorHeight;
    private int dividerWidth;
    private int dividerHeight;
    private int checkedId = View.NO_ID;
    private CheckedChangeListener listener;

    public MyRadioGroup(Context context) {
        this(context, null);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        super.setOnCheckedChangeListener(this);
    }

    public void setIndicator(int height, int color) {
        indicatorHeight = height;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDivider(int width, int height, int color) {
        dividerWidth = width;
        dividerHeight = height;
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        int old = checkedId;
        checkedId = id;
        invalidate();
        if (listener != null && old != id) {
            listener.onCheckChanged(old, id);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getId() == getCheckedRadioButtonId() && indicatorHeight > 0) {
                canvas.drawRect(child.getLeft(), getHeight() - indicatorHeight, child.getRight(),
                        getHeight(), indicatorPaint);
            }
            if (i > 0 && dividerWidth > 0) {
                int top = (getHeight() - dividerHeight) / 2;
                canvas.drawRect(child.getLeft(), top, child.getLeft() + dividerWidth,
                        top + dividerHeight, dividerPaint);
            }
        }
    }
}
