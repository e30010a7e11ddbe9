/*
 * Draws a battery icon: the background drawable is set as the image, and a foreground bar whose
 * width follows the stored percentage is painted over it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.pris.R;
import com.netease.pris.util.Util;

public class BatteryView extends ImageView {
	
	Drawable foreground;
	float percentage;
	int height;
	
	Context context;

	public BatteryView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.textbook_pdf_ic_power_bgbg);
		height = drawable.getIntrinsicHeight();
		foreground = getContext().getResources().getDrawable(R.drawable.textbook_pdf_ic_power_fgbg);
		setImageDrawable(drawable);
	}
	
	public void setBatteryPercentage(float percentage) {
		this.percentage = percentage;
		this.postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = Util.dpToPx(context, 1);
		// The bar starts 1dp in and grows by up to 21dp times percentage, so values 0 to 1 run
		// from empty to full. With 2 px per dp and 0.5, left is 2 and right is 2 + 21 = 23. Its
		// height is the background's intrinsic height minus 2dp.
		int right = left + (int)(Util.dpToPx(context, 21) * percentage);
		int top = Util.dpToPx(context, 1);
		foreground.setBounds(left, top, right, top + height - Util.dpToPx(context, 2));
		foreground.draw(canvas);
	}
}
