package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.pris.R;

/**
 * A spinning (indeterminate) round progress bar drawn in one colour: cpb_color in XML, or the skin's
 * colour that SkinManager hands to setColor.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
        if (array.hasValue(R.styleable.CircularProgressBar_cpb_color)) {
            setColor(array.getColor(R.styleable.CircularProgressBar_cpb_color, 0));
        }
        array.recycle();
    }

    public void setColor(int color) {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }
}
