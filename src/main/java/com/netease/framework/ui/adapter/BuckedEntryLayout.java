/*
 * A FrameLayout that records which of its four edges should be drawn, along with a scrolling flag
 * and an integer type for subclasses. setEdges stores the edge choices and requests a redraw,
 * while onDraw only defers to FrameLayout.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BuckedEntryLayout extends FrameLayout {

    private boolean drawBottomEdge = false;
    private boolean drawTopEdge = false;
    private boolean drawRightEdge = false;
    private boolean drawLeftEdge = false;
    protected boolean scrolling = false;
    /**
     * Set to a one-pixel stroke width in the three-argument constructor, which both other
     * constructors delegate to.
     */
    private final Paint paint;
    protected int type = 0;
    protected Context context;

    public BuckedEntryLayout(Context context) {
        this(context, null, 0);
    }

    public BuckedEntryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Lets the framework call onDraw for this layout, which a ViewGroup skips by default.
        setWillNotDraw(false);
    }

    public BuckedEntryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        paint.setStrokeWidth(1f);;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * 设置要绘制的边并刷新
     */
    public void setEdges(boolean top, boolean right, boolean bottom, boolean left) {
        drawTopEdge = top;
        drawRightEdge = right;
        drawBottomEdge = bottom;
        drawLeftEdge = left;
        // Schedules a redraw so the new edge flags take effect.
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
    }
}
