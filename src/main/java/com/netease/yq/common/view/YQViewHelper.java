package com.netease.yq.common.view;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds, fills and outlines the view it belongs to: the corners clip the view's content, and the
 * fill and border are drawn by one background shape.
 */
public class YQViewHelper {
    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private float cornerRadius;
    private int borderWidth = 1;

    public YQViewHelper(View view) {
        this.view = view;
        background.setColor(Color.TRANSPARENT);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        background.setCornerRadius(radius);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(radius > 0);
        view.invalidate();
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
        view.setBackground(background);
    }

    public void setBorderColor(int color) {
        background.setStroke(borderWidth, color);
        view.setBackground(background);
    }
}
