package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The floating button of the A/B test editor: a round blue badge reading "AB".
 */
public class ExperimentIcon extends TextView {

    public ExperimentIcon(Context context) {
        super(context);
        setText("AB");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x21, 0x6f, 0xd8));
        setBackground(circle);
    }
}
