package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.pris.base.R;

/**
 * A round waiting spinner whose colour comes from cpb_color; SkinManager sets it again from the
 * skin's colour with setColor.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {R.attr.cpb_color});
        if (a.hasValue(0)) {
            setColor(a.getColor(0, 0));
        }
        a.recycle();
    }

    public void setColor(int color) {
        Drawable d = getIndeterminateDrawable();
        if (d != null) {
            d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }
}
