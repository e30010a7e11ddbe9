/*
 * Draws a drawable on top of the layout's children, inset from each edge by the view's padding
 * plus an extra amount read from its styled attributes. The drawable follows the view's drawable
 * state and can be switched off without being removed.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.pris.R;

public class ForgroundRelativeLayout extends RelativeLayout {

    private Drawable foreground;
    
    /**
     * The extra insets come from styleable indices 2 (left), 4 (top), 3 (right) and 1 (bottom),
     * and the drawable from index 0; each inset defaults to 0.
     */
    private int paddingLeftExtra;
    
    private int paddingTopExtra;
    
    private int paddingRightExtra;
    
    private int paddingBottomExtra;
    
    private boolean foregroundEnabled = true;
    
    public ForgroundRelativeLayout(Context context) {
        this(context, null);
    }

    public ForgroundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ForgroundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForgroundRelativeLayout, defStyle, 0);
        
        foreground = a.getDrawable(0);
        
        paddingLeftExtra = a.getDimensionPixelSize(2, 0);
        paddingTopExtra = a.getDimensionPixelSize(4, 0);
        paddingRightExtra = a.getDimensionPixelSize(3, 0);
        paddingBottomExtra = a.getDimensionPixelSize(1, 0);
        
        if(foreground != null) {
            // The callback, together with verifyDrawable, lets the drawable invalidate this view
            // when it changes.
            foreground.setCallback(this);
        }
        a.recycle();
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(foreground != null) {
            // Copies the view's current state onto the drawable and redraws, so state-dependent
            // images update.
            foreground.setState(getDrawableState());
            invalidate();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(foreground != null) {
            // For example, a width of 200 with left padding 10 and a left extra of 4 puts the left
            // edge at 14. With the same values on the right, the right edge is at 186.
            foreground.setBounds(getPaddingLeft() + paddingLeftExtra, 
                    getPaddingTop() + paddingTopExtra, 
                    w - getPaddingRight() - paddingRightExtra, 
                    h - getPaddingBottom() - paddingBottomExtra);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the foreground covers them. The bounds are recomputed from the
        // measured size on each draw.
        super.dispatchDraw(canvas);
        if(foreground != null && foregroundEnabled) {
            foreground.setBounds(getPaddingLeft() + paddingLeftExtra, 
                    getPaddingTop() + paddingTopExtra, 
                    getMeasuredWidth() - getPaddingRight() - paddingRightExtra, 
                    getMeasuredHeight() - getPaddingBottom() - paddingBottomExtra);
            foreground.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == foreground;
    }

    public void setDisableForground(boolean disable) {
        // refreshDrawableState leads to drawableStateChanged, which invalidates the view so the
        // change appears.
        foregroundEnabled = !disable;
        refreshDrawableState();
    }
    
}
