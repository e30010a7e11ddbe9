/*
 * A plain view that paints the item_shadow drawable as its background and is measured to the full
 * width offered by its parent and one third of the offered height.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.library.util.ViewHelper;
import com.netease.pris.R;

public class SubscribeShadow extends View {
	/**
	 * Static, so it is loaded on the first construction and the same Drawable object becomes the
	 * background of every later instance.
	 */
	private static Drawable shadowDrawable;
	/**
	 * @see android.view.View#View(Context)
	 */
	public SubscribeShadow(Context context) {
		this(context, null, 0);
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet)
	 */
	public SubscribeShadow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet, int)
	 */
	public SubscribeShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		ViewHelper.attach(this);
		if(shadowDrawable == null) {
			shadowDrawable = getResources().getDrawable(R.drawable.item_shadow);
		}
		setBackgroundDrawable(shadowDrawable);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Only the size part of each spec is used and the mode is ignored; for example, a 300 px
		// height spec gives a 100 px tall view.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height/3);
	}
	 
}
