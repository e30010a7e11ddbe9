/*
 * Draws a single horizontal dashed line along the top padding edge, from the left padding to the
 * width minus the right padding. Dash length and gap come from DashLineView attributes. The colour
 * resource is resolved through SkinManager at construction and again in refreshColor, so a skin
 * change shows only after refreshColor is called.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.base.R;

public class RepeatedLineView extends View {

    private Path path;
    private Paint paint = null;
    private int dotSize = 1;
    private int dotInterval = 5;
    /**
     * Resource id resolved through SkinManager; -1 when the lineColor attribute is absent.
     */
    private int lineColorRes;

    public RepeatedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttribute = context.obtainStyledAttributes(attrs,
                R.styleable.DashLineView, defStyle, 0);

        lineColorRes = styledAttribute.getResourceId(R.styleable.DashLineView_lineColor, -1);
        dotSize = styledAttribute.getDimensionPixelSize(R.styleable.DashLineView_dotSize, 1);
        dotInterval = styledAttribute.getDimensionPixelSize(R.styleable.DashLineView_dotInterval, 5);

        styledAttribute.recycle();
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 1 px thick whatever dotSize is; dotSize only sets the dash length.
        paint.setStrokeWidth(1);
        paint.setColor(SkinManager.getInstance(ContextUtil.getContext()).getColor(lineColorRes));
        path = new Path();

        // Alternates dotSize px drawn and dotInterval px blank, with the pattern shifted by 1 px;
        // e.g. 1 and 5 give one pixel every 6 px.
        paint.setPathEffect(new DashPathEffect(new float[]{dotSize, dotInterval, dotSize, dotInterval}, 1));
    }

    public RepeatedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatedLineView(Context context) {
        this(context, null, 0);
    }

    public void refreshColor() {
        paint.setColor(SkinManager.getInstance(ContextUtil.getContext()).getColor(lineColorRes));
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        path.reset();
        path.moveTo(getPaddingLeft(), getPaddingTop());
        path.lineTo(getMeasuredWidth() - getPaddingRight(), getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
