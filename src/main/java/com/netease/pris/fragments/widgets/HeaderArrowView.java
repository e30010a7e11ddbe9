package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Arrow of a pull-to-refresh header: its image is drawn turned by the angle the list reports as the
 * header is pulled past its resting height.
 */
public class HeaderArrowView extends ImageView {
    private int mAngle;

    public HeaderArrowView(Context context) {
        super(context);
    }

    public HeaderArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param angle degrees, turned clockwise about the view's centre */
    public void setOrientation(int angle) {
        if (angle != mAngle) {
            mAngle = angle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mAngle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
