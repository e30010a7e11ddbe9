/*
 * A TextView forced to a single line with marquee ellipsizing, whose scrolling is switched by
 * setScroll.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.TextView;

public class HScrollTextView extends TextView
{
	boolean scrollEnabled = true;
	public HScrollTextView(Context context)
	{
		super(context);
		super.setSingleLine();
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	/**
	 * Reports scrollEnabled as the focus state, which lets the constructor's marquee scroll
	 * without the view actually holding focus.
	 */
	public boolean isFocused()//在这里 使TextView获得焦点
	{
		super.isFocusable();
		return scrollEnabled;
	}
	 
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	public void setScroll(boolean enabled)
	{
		scrollEnabled = enabled;
	}
}
