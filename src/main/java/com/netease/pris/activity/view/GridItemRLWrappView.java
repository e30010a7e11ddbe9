/*
 * A RelativeLayout grid cell that paints the grid_listselector drawable over its children, using
 * the cell's own pressed or focused state. It also holds the data position that
 * GridViewItemLinearlayout reads through DataPosProvider when the cell is clicked.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.pris.R;

public class GridItemRLWrappView extends RelativeLayout implements GridViewItemLinearlayout.DataPosProvider {
    private int dataPos;

    private StateListDrawable selector;

    private Rect drawingRect = new Rect();

    /**
     * While false, dispatchDraw leaves out the selector.
     */
    private boolean showSelector = true;

    public GridItemRLWrappView(Context context) {
        super(context);
        this.initSelector(context);
    }

    public GridItemRLWrappView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSelector(context);
    }

    public GridItemRLWrappView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initSelector(context);
    }

    private void initSelector(Context context) {
        selector = (StateListDrawable) context.getResources().getDrawable(
                R.drawable.grid_listselector);
        // With this view as callback, the drawable can ask this view to redraw when it changes.
        selector.setCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the selector lies on top of the children.
        if (showSelector) {
            this.drawSelector(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The selector takes this state in drawSelector, so a state change must redraw.
        invalidate();
    }

    private void drawSelector(Canvas canvas) {

        if (selector == null) {
            return ;
        }

        // The drawing rect is filled once, on the first draw while it is still empty, and reused
        // after that.
        if (this.drawingRect != null && this.drawingRect.isEmpty()) {
            this.getDrawingRect(drawingRect);
        }

        Rect selectorRect = new Rect();
        selector.getPadding(selectorRect);

        int[] drawableState = this.getDrawableState();
        // Copying the view's drawable state lets the StateListDrawable choose the matching pressed
        // or normal image.
        selector.setState(drawableState);
        selector.setBounds(this.drawingRect);

        canvas.save();
        selector.draw(canvas);
        canvas.restore();

    }

    public void setData(int pos) {
        this.dataPos = pos;
    }

    @Override
    public int getDataPos() {
        return dataPos;
    }
}
