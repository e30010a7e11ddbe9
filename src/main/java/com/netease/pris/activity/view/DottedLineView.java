/*
 * Draws a dashed line along one edge using the configured dash length, gap length and colour. The
 * XML constructor reads these from R.styleable.DottedLineView, and onDraw steps through the width
 * or height in dash-plus-gap strides. dashLength + gapLength must be positive, or the drawing loop
 * never advances.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.pris.R;

public class DottedLineView extends View {

	boolean vertical;
	int dashLength = 5;
	int gapLength = 5;
	int lineColor = Color.BLACK;
	Paint paint = new Paint();

	/**
	 * Built from code, the flag stays false, so dashes run down the height, unlike the XML default
	 * of true.
	 */
	public DottedLineView(Context context) {
		super(context);
		initPaint();
	}

	public DottedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedLineView,
					0, 0);
			// Indices follow R.styleable.DottedLineView: 0 dash, 1 gap, 2 flag, 3 color. The
			// defaults are 5px, 5px, true and black.
			vertical = a.getBoolean(2, true);
			lineColor = a.getColor(3, Color.BLACK);
			dashLength = a.getDimensionPixelSize(0, 5);
			gapLength = a.getDimensionPixelSize(1, 5);
			a.recycle();
		}
		initPaint();
	}

	private void initPaint() {
		paint.setColor(lineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// when the flag is set, dashes run along the width; otherwise along the height
		if (vertical) {
			// Dashes start every dash + gap pixels; with 5 and 5 on a width of 22, they start at
			// 0, 10 and 20, and the last one runs to 25, past the width.
			for (int i = 0; i < getWidth(); i += dashLength + gapLength) {
				canvas.drawLine(i, 0, i + dashLength, 0, paint);
			}
		} else {
			for (int i = 0; i < getHeight(); i += dashLength + gapLength) {
				canvas.drawLine(0, i, 0, i + dashLength, paint);
			}
		}
	}

	/**
	 * Changes only the paint, not lineColor; the new colour shows on the next draw.
	 */
	public void setLineColor(int color) {
		paint.setColor(color);
	}
}
