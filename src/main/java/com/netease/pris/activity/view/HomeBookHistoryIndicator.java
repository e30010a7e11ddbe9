/*
 * Shows a horizontal row of dots, one per item, with the current item marked through the selected
 * state of a skin selector drawable. setTotalItems rebuilds the dots only when the count changes
 * and clears the selection. setCurrentItem then selects one dot and ignores indices that are out
 * of range or unchanged. refreshBackground fetches the drawable again for every existing dot, so a
 * skin change can be applied without rebuilding.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class HomeBookHistoryIndicator extends LinearLayout {

	int totalItems = 0;
	/**
	 * -1 means no dot is selected; setTotalItems resets it to this value whenever it rebuilds.
	 */
	int currentItem = -1;
	int dotWidth;
	int dotHeight;
	int dotMargin;

	Context context;

	public HomeBookHistoryIndicator(Context context) {
		super(context);
		this.context = context;
		initDimens();
	}

	public HomeBookHistoryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDimens();
	}

	private void initDimens() {
		dotWidth = getResources().getDimensionPixelSize(R.dimen.history_book_dot_width);
		dotHeight = getResources().getDimensionPixelSize(R.dimen.history_book_dot_height);
		dotMargin = getResources().getDimensionPixelSize(R.dimen.history_book_dot_margin);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setTotalItems(int totalItems) {
		// The same count keeps the existing dots and their selection untouched.
		if (totalItems != this.totalItems) {
			removeAllViews();
			// Reset so the next setCurrentItem, even for the previously selected index, marks a
			// dot in the new set.
			currentItem = -1;
			this.totalItems = totalItems;
			for (int i = 0; i < totalItems; i++) {
				View dot = new View(context);
				// The selector drawable is what lets setSelected switch a dot's look.
				dot.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.selector_home_history_indicator));
				addView(dot, createDotParams(i));
			}
		}
	}

	public void setCurrentItem(int currentItem) {
		// Out-of-range values do nothing; for example, with 3 dots, an index of 3 or -1 is
		// ignored.
		if (currentItem >= 0
				&& currentItem < totalItems
				&& currentItem != this.currentItem) {
			this.currentItem = currentItem;
			for (int i = 0; i < totalItems; i++) {
				getChildAt(i).setSelected(i == currentItem);
			}
		}
	}

	public void refreshBackground() {
		for (int i = 0; i < this.totalItems; i++) {
			// Fetched again per dot, because setTotalItems does not rebuild when the count is
			// unchanged.
			Drawable drawable = SkinManager.getInstance(context).getDrawable(R.drawable.selector_home_history_indicator);
			getChildAt(i).setBackgroundDrawable(drawable);
		}
	}

	private LinearLayout.LayoutParams createDotParams(int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dotWidth, dotHeight);
		// Margin goes only before dots after the first, so 4 dots span 4 * dotWidth + 3 *
		// dotMargin.
		if (index != 0) {
			params.leftMargin = dotMargin;
		}
		return params;
	}
}
