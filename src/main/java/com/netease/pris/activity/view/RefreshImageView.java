/*
 * Draws an ImageView with an optional indicator drawable in its top-right corner. setNeedIndicator
 * loads the drawable and its intrinsic bounds and turns drawing on; onDraw then paints it over the
 * image at the view width minus the indicator width and right margin, shifted down by the top
 * margin. Detaching from the window drops the drawable, so setNeedIndicator must be called again
 * before the indicator reappears.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.pris.R;

public class RefreshImageView extends ImageView {
    /**
     * Drawable-sized rectangle at the origin; its position comes from the canvas translation in
     * onDraw.
     */
    private Rect indicatorBounds = null;
    private Drawable indicator = null;

    private boolean showIndicator = false;
    private int indicatorTopMargin = 0;
    private int indicatorRightMargin = 0;

    private boolean hidden = false;

    public RefreshImageView(Context context) {
        super(context);
        initMargins(context);
    }

    public RefreshImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMargins(context);
    }

    private void initMargins(Context context) {
        // Top margin comes from a dimension resource; the right margin is always 0 in the shown
        // code.
        indicatorTopMargin = context.getResources().getDimensionPixelSize(
                R.dimen.indicator_top_margin);
        indicatorRightMargin = 0;
    }

    public RefreshImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initMargins(context);
    }

    public void setNeedIndicator(int drawableId) {
        // A negative id is ignored and leaves any earlier indicator in place.
        if (drawableId >= 0) {
            indicator = getContext().getResources().getDrawable(drawableId);
            indicatorBounds = new Rect(0, 0, indicator.getIntrinsicWidth(),
                    indicator.getIntrinsicHeight());
            showIndicator = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hidden && getVisibility() == View.VISIBLE && indicator != null
                && showIndicator) {
            canvas.save();
            indicator.setBounds(indicatorBounds);
            // E.g. width 200 and a 24 px indicator with right margin 0: drawn at x = 176.
            canvas.translate(getMeasuredWidth() - indicatorBounds.width()
                    - indicatorRightMargin, indicatorTopMargin);
            indicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null) {
            // Clearing the callback stops the drawable from holding on to this view; with
            // indicator null, onDraw then draws nothing extra.
            indicator.setCallback(null);
            indicator = null;
        }
    }
}
