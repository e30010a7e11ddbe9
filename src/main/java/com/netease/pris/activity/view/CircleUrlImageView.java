/*
 * Image view loaded from a URL that draws the recommend_circle_icon drawable over the image,
 * fitted to the area inside the padding.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.netease.pris.R;

public class CircleUrlImageView extends UrlImageView {

    private Drawable overlayDrawable;
    private Rect bounds = new Rect();

    public CircleUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        overlayDrawable = resources.getDrawable(R.drawable.recommend_circle_icon);
    }

    public CircleUrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleUrlImageView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left - getPaddingRight();
        final int height = bottom - top - getPaddingBottom();
        // Bounds are in view coordinates: for a 100 px wide view with 10 px padding on each side,
        // the overlay spans 10 to 90.
        bounds.set(getPaddingLeft(), getPaddingTop(), width, height);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is drawn after super.onDraw, so it sits on top of the image.
        super.onDraw(canvas);
        overlayDrawable.setBounds(bounds);
        overlayDrawable.draw(canvas);
    }

}
