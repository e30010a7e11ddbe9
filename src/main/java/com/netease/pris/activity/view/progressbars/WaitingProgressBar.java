package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.framework.SkinManager;

/**
 * A waiting spinner whose drawable (android:indeterminateDrawable) is taken from the current
 * skin; SkinManager calls refreshSkin when the skin changes.
 */
public class WaitingProgressBar extends ProgressBar {

    private int drawableId;

    public WaitingProgressBar(Context context) {
        this(context, null);
    }

    public WaitingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.indeterminateDrawable});
        drawableId = a.getResourceId(0, 0);
        a.recycle();
        refreshSkin();
    }

    public void refreshSkin() {
        if (drawableId != 0) {
            setIndeterminateDrawable(SkinManager.getInstance(getContext()).getDrawable2(drawableId));
        }
    }
}
