package com.netease.pris.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.framework.SkinManager;

import java.util.List;

/**
 * Labels laid out left to right, wrapping to a new row when a row is full. Each label is a
 * TextView (from the layout set by setLabelViewResId, else a plain one) whose tag is the object
 * given with its text.
 */
public class PrisLabelsView extends ViewGroup implements View.OnClickListener {

    private LabelClickListener labelClickListener;
    /** 0: no limit. */
    private int limitChars;
    private int childBg;
    /** 0: each label wraps its text. */
    private int fixHeight;
    private int textSize;
    private int labelViewResId;
    private int[] labelPadding;
    private final int gap;

    /** The label click listener under the name that some callers use. */
    public interface onLabelClickListener extends LabelClickListener {
    }

    public PrisLabelsView(Context context) {
        this(context, null);
    }

    public PrisLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setLabelClickListener(LabelClickListener listener) {
        labelClickListener = listener;
    }

    public void setLimitChars(int limitChars) {
        this.limitChars = limitChars;
    }

    public void setChildBg(int resId) {
        childBg = resId;
        refreshSkin();
    }

    public void setFixHeight(int height) {
        fixHeight = height;
        requestLayout();
    }

    public void setLableItemTextSize(int size) {
        textSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setLabelViewResId(int resId) {
        labelViewResId = resId;
    }

    public void setLabelPadding(int left, int top, int right, int bottom) {
        labelPadding = new int[] { left, top, right, bottom };
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPadding(left, top, right, bottom);
        }
    }

    /** One label per name; tags.get(i), when there, becomes the tag of label i. */
    public void setLabels(List<String> labels, List<?> tags) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String text = labels.get(i);
            if (text == null) {
                continue;
            }
            if (limitChars > 0 && text.length() > limitChars) {
                text = text.substring(0, limitChars);
            }
            TextView label = labelViewResId != 0
                    ? (TextView) LayoutInflater.from(getContext()).inflate(labelViewResId, this, false)
                    : new TextView(getContext());
            label.setText(text);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            if (textSize > 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (labelPadding != null) {
                label.setPadding(labelPadding[0], labelPadding[1], labelPadding[2], labelPadding[3]);
            }
            if (tags != null && i < tags.size()) {
                label.setTag(tags.get(i));
            }
            label.setOnClickListener(this);
            addView(label);
        }
        refreshSkin();
    }

    /** Applies the label background of the current skin. */
    public void refreshSkin() {
        if (childBg == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            SkinManager.setViewBackground(getChildAt(i), SkinManager.getInstance(getContext()).getDrawable2(childBg));
        }
    }

    @Override
    public void onClick(View v) {
        if (labelClickListener != null) {
            labelClickListener.onLabelClick(v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childHeightSpec = fixHeight > 0 ? MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), childHeightSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += w + gap;
            usedWidth = Math.max(usedWidth, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
