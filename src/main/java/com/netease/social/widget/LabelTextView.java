/*
 * Single-line, centred label styled with a skin colour and background. Labels compare by their
 * natural text width, so a list of them can be sorted narrowest first.
 */
package com.netease.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class LabelTextView extends TextView implements Comparable  {
    
    // Cached measured width, -1 until first measured
    private int cachedWidth = -1;
    
    @Override
    public int compareTo(Object another) {
        // Because of the cast, comparing with anything but a LabelTextView throws
        // ClassCastException.
        return compareWidth((LabelTextView)another);
    }

    public LabelTextView(Context context) {
        super(context);
        setupStyle(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyle(context);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupStyle(context);
    }
    
    private void setupStyle(Context context) {
        setBackgroundResource(R.drawable.social_banner_label_bg);
        setGravity(Gravity.CENTER);
        setTextSize(12f);
        setSingleLine();
        setTextColor(SkinManager.getInstance(context).getColor(R.color.homepage_banner_label));
        // An empty listener makes the label clickable, so it consumes clicks without acting on
        // them.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    public int getTestWidth() {
        // Measures once with no width limit and caches the result; later text changes do not
        // update it.
        if (cachedWidth == -1) {
            int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(ms, ms);
            cachedWidth = getMeasuredWidth();
        }
        return cachedWidth;
    }
    
    public int compareWidth(LabelTextView lbTxtView) {
        // A null label counts as narrower, so the result is 1.
        return (null == lbTxtView) ? 1 : (getTestWidth() - lbTxtView.getTestWidth());
    }

}
