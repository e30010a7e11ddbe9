/*
 * Places the indicator image so its bottom edge meets the top of the anchor image and its
 * horizontal centre sits horizontalMargin pixels from the right edge. The layout must contain both
 * ids, because onLayout uses the children found in onFinishInflate.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.pris.R;

public class CommonSubHeaderView extends RelativeLayout {

	private ImageView anchorView;
	private ImageView indicatorView;

	private int horizontalMargin = 0;

	public CommonSubHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonSubHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Read once at construction; onLayout reuses this pixel value on every pass.
		horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.indicatorView = (ImageView) findViewById(R.id.indicator);
		this.anchorView = (ImageView) findViewById(R.id.indicator_anchor);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// place the indicator right above the anchor, near the right edge
		int top = anchorView.getTop() - indicatorView.getMeasuredHeight();
		// Centres the indicator on that point; for example, width 720, margin 32 and indicator
		// width 20 give left 678, centred at 688 = 720 - 32.
		int left = getMeasuredWidth() - horizontalMargin - indicatorView.getMeasuredWidth() / 2;
		indicatorView.layout(left, top,
				left + indicatorView.getMeasuredWidth(), top
						+ indicatorView.getMeasuredHeight());
	}

}
