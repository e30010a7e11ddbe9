/*
 * Draws a circular progress indicator: a full circle in circleColor, then a progress arc in
 * circleProgressColor starting at angle 0 and sweeping 360 * progress / max degrees. Style 0, set
 * in the constructor, draws the arc as a ring; style 1 draws a filled wedge. Colours come from
 * SkinManager, the stroke is 2 px and max is 100 until changed. setProgress clamps its value and
 * posts a redraw.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class RoundProgressBar extends View {

    private Paint paint = new Paint();
    private int circleColor;
    private int circleProgressColor;
    private float roundWidth;
    private int max;
    private int progress;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        circleColor = SkinManager.getInstance(context).getColor(R.color.color_ffffff_40);
        circleProgressColor = SkinManager.getInstance(context).getColor(R.color.color_eb6564);
        roundWidth = 2;
        max = 100;
        style = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre and radius come from the width alone, and the circle sits at (centre, centre), so
        // a square view is assumed; e.g. width 100 and stroke 2 give centre 50 and radius 49.
        int centre = getWidth() / 2;
        // Pulling the radius in by half the stroke keeps the ring inside the view bounds.
        int radius = (int) (centre - roundWidth / 2);

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);

        switch (style) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep: progress 25 of max 100 gives 90 degrees. A max of 0 gives a sweep
                // of 0 instead of a division by zero.
                canvas.drawArc(oval, 0, max > 0 ? 360 * progress / max : 0, false, paint);
            }
            break;

            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // true links the arc ends to the centre, giving a pie wedge; zero progress draws
                // nothing.
                if (progress != 0 && max > 0) canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
            }
            break;

            default:
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A negative max throws; 0 is accepted. Progress already stored is not re-clamped here, and no
     * redraw is posted.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Clamps into 0..max, e.g. 150 with max 100 stores 100. postInvalidate lets this run off the
     * UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        // Colour and width setters do not invalidate; the new value shows on the next draw.
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
