/*
 * Draws a round-capped arc on a fixed 25dp square, sweeping progress degrees from 0 and turning
 * the canvas by progress / 4 about its centre, so the arc also turns as it grows. Color, alpha and
 * stroke width come from the CommonHeaderProgress attributes, and setProgress or setArcColor
 * redraw it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.netease.pris.R;

public class HomeCProgressHeaderView extends View {
    private int alpha;

    private int sweepAngle;

    private int strokeWidth;

    private Paint paint;

    private int progress;

    private int defaultWidth;

    private int defaultHeight;

    private RectF arcBounds;

    public HomeCProgressHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonHeaderProgress, 0, 0);
        // Styleable indices: 0 is the color (white by default), 1 is the sweep angle (180), 2 is
        // the alpha (64), 3 is the stroke width (3 px).
        int color = array.getColor(0, Color.WHITE);
        alpha = array.getInt(2, 64);
        sweepAngle = array.getInt(1, 180);
        strokeWidth = array.getDimensionPixelSize(3, 3);
        array.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                context.getResources().getDisplayMetrics());
        defaultHeight = defaultWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the size is always the 25dp default.
        this.setMeasuredDimension(defaultWidth, defaultHeight);
        // Insets by half the stroke plus 0.5 so the stroke stays inside the view; with a 3 px
        // stroke on 50 px the bounds run from 2 to 48.
        float left = strokeWidth / 2.0f + 0.5f;
        float top = strokeWidth / 2.0f + 0.5f;

        float right = this.getMeasuredWidth() - left;
        float bottom = this.getMeasuredHeight() - top;
        this.arcBounds = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: progress 360 turns the canvas by 90 degrees, and 3 turns it by 0.
        canvas.rotate(progress / 4, this.getMeasuredWidth() / 2.0f, this.getMeasuredHeight() / 2.0f);
        // arcBounds stays null until the first measure, so nothing is drawn before then.
        if (arcBounds != null) {
            canvas.drawArc(arcBounds, 0, progress, false, paint);
        }
    }

    /**
     * Sets the arc's sweep in degrees and redraws.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void setArcColor(int color) {
        // Paint.setColor also takes the alpha from the color's own alpha channel, replacing the
        // alpha set in the constructor.
        paint.setColor(color);
        this.invalidate();
    }
}
