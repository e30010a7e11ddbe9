/*
 * Image span that reports line metrics centred on its drawable and draws the drawable vertically
 * centred in the space between the line's top and bottom.
 */
package com.netease.pris.activity.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable b) {
		super(b);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// Example: a 40 px image with a 20 px font gives ascent -(20+5) = -25 and descent 20-5
			// = 15, so the line spans the full 40 px, shifted up by a quarter of the font height.
			int centerY = drHeight/2  - fontHeight/4;

			fm.ascent = -(drHeight/2 + fontHeight/4); 
			fm.top = fm.ascent;
			fm.bottom = centerY;
			fm.descent = centerY;

		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		int height = bottom-top-b.getBounds().bottom;
		canvas.translate(x, top + height/2);
		b.draw(canvas);
		canvas.restore();
	}

		
}
