package com.cydanex.commonreader.view;

import android.view.ViewGroup;

/** The layout params of a page view's child, holding the child's ViewHolder. */
public class SpecialLayoutParams extends ViewGroup.MarginLayoutParams {
    ViewHolder viewHolder;

    public SpecialLayoutParams(int width, int height) {
        super(width, height);
    }

    public SpecialLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public ViewHolder getHolder() {
        return viewHolder;
    }
}
