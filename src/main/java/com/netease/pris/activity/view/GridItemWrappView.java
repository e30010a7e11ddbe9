/*
 * A horizontal container that paints a state-list selector on top of its children and reports the
 * data position it was given. The drawable is set up once at construction and registered with this
 * view as its callback. drawableStateChanged copies the view's drawable state (pressed, focused
 * and so on) into the selector and invalidates, and dispatchDraw then draws it over the already
 * drawn children.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.R;

public class GridItemWrappView extends LinearLayout implements GridViewItemLinearlayout.DataPosProvider{
    /**
     * Filled from getDrawingRect on the first draw that finds it empty, then reused for every
     * later draw.
     */
    private Rect drawingRect = new Rect();
    private StateListDrawable backgroundDrawable;

    private boolean drawBackground = true;
    private int dataPos;

    public GridItemWrappView(Context context) {
        super(context);
        initDrawable(context);
    }

    public GridItemWrappView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        backgroundDrawable = (StateListDrawable)context.getResources().getDrawable(R.drawable.book_shelf_list_item_background_view);
        // Registering the view as callback lets the selector's own invalidations, such as state
        // transitions, redraw this view.
        backgroundDrawable.setCallback(this);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the selector lies over them rather than behind them.
        super.dispatchDraw(canvas);
        if (drawBackground) {
            drawIndicator(canvas);
        }
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (backgroundDrawable != null) {
            // getDrawableState reflects the current pressed, focused and selected flags, and the
            // selector picks its matching image from them.
            backgroundDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    private void drawIndicator(Canvas canvas) {
        // draw the state selector over the children
        if (backgroundDrawable != null) {
            // The bounds are computed once; if the view is later resized, the cached rectangle
            // keeps the first size.
            if (null != drawingRect && drawingRect.isEmpty()) {
                getDrawingRect(drawingRect);
            }
            backgroundDrawable.setBounds(drawingRect);
            canvas.save();
            backgroundDrawable.draw(canvas);
            canvas.restore();
        }
    }
    
    /**
     * Stores the position read back through getDataPos.
     */
    public void setData(int position) {
        this.dataPos = position;
    }
    
    @Override
    public int getDataPos() {
        return dataPos;
    }

}
