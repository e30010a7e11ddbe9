/*
 * Draws the span's text over a rounded rectangle in backgroundColor, padded by radius on each
 * side. getSize measures the text and stores the padded width in a field. draw uses that stored
 * width for the rectangle, so it relies on getSize having run for the same text.
 */
package com.netease.library.ui.store;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private int radius;
    private int width;

    public RadiusBackgroundSpan(int backgroundColor, int textColor, int radius) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 40 px with a radius of 6 gives a width of 52.
        width = (int) (paint.measureText(text, start, end) + radius * 2);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        RectF oval = new RectF(x, y + paint.ascent(), x + width, y + paint.descent());
        canvas.drawRoundRect(oval, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + radius, y, paint);
    }
}
