/*
 * A ScrollView that passes its current vertical scroll offset to an optional listener.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView2 extends ScrollView {

	private OnScrollListener listener;
	
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	public MyScrollView2(Context context) {
		super(context);
	}
	
	public MyScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void computeScroll() {
		// computeScroll runs as part of drawing, so the listener fires on redraws and during
		// flings, and may receive the same offset several times.
		super.computeScroll();
		if(listener != null) {
			listener.onScrolled(this.getScrollY());
		}
	}
	public interface OnScrollListener {
		public void onScrolled(int currentY);
	}
}
