package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

/**
 * The spinner shown while a page waits for data. Its colour follows the skin: it takes it when
 * built and again on refreshSkin (SkinManager calls it when the skin changes).
 */
public class WaitingProgressBar extends ProgressBar {

    public WaitingProgressBar(Context context) {
        this(context, null);
    }

    public WaitingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        refreshSkin();
    }

    public void refreshSkin() {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(SkinManager.getInstance(getContext()).getColor(R.color.waiting_progress_color),
                    PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }
}
