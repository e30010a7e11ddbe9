/*
 * An image view that can overlay a badge drawable at its top-right corner. setUpdateIndicator
 * loads the badge once, pads the image inward by half the badge width and enlarges the layout so
 * the badge fits beside the icon. onDraw paints the badge after the image, and detaching from the
 * window releases it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;

public class ProfileUpdateImageView extends UrlImageView {

    private Context context;
    
    private Rect updateBounds;
    private Drawable updateDrawable;

    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorRightMargin;
    
    public ProfileUpdateImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    public ProfileUpdateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    private void initSizes(Context context) {
        this.context = context;
        indicatorWidth = context.getResources().getDimensionPixelSize(R.dimen.profile_update_icon_width);
        // The height is also read from the width dimension, so the icon area is square.
        indicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.profile_update_icon_width);
        indicatorRightMargin = context.getResources().getDimensionPixelSize(R.dimen.profile_update_icon_right_margin);
        setNeedShadow(false);
    }
    
    public void setUpdateIndicator(int resId) {
        // A badge is loaded only while none is held; later calls are ignored until
        // onDetachedFromWindow drops it.
        if (resId >= 0 && updateDrawable == null) {
            updateDrawable = context.getResources().getDrawable(resId);
            updateBounds = new Rect(0, 0, updateDrawable.getIntrinsicWidth(),
                    updateDrawable.getIntrinsicHeight());
            // Padding by half the badge on every side shrinks the image so the badge can overlap
            // its corner; a 20x20 badge gives 10px padding.
            int padding = updateBounds.width() / 2;
            setPadding(padding, padding, padding, padding);
            // The cast requires layout params from a margin-aware parent, so this must be called
            // after the view has been given its layout params.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)getLayoutParams();
            lp.height = indicatorHeight + updateBounds.height();
            lp.width = indicatorWidth + updateBounds.width();
            // The box grows by the full badge size, and the right margin shrinks by the padding;
            // with a 20px badge the width becomes icon width + 20 and the margin drops by 10.
            lp.rightMargin = indicatorRightMargin - padding;
            setLayoutParams(lp);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != View.VISIBLE || updateDrawable == null)
            return;
        canvas.save();
        updateDrawable.setBounds(updateBounds);
        // Shifting by the measured width minus the badge width places the badge flush with the
        // right edge and the top.
        canvas.translate(getMeasuredWidth() - updateBounds.width(), 0);
        updateDrawable.draw(canvas);
        canvas.restore();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the callback stops the drawable from holding on to this view, and setting the
        // field to null lets a later setUpdateIndicator load the badge again.
        if (updateDrawable != null) {
            updateDrawable.setCallback(null);
        }
        updateDrawable = null;
    }
}
