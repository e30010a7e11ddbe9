/*
 * Lays out a row of page dots, one DotIndicatorItem per item, and highlights the dot at the
 * current position. onTotalItemsChanged rebuilds the dots from the layout and drawable ids given
 * to setLayoutAndDrawableId, so those ids must be set before the item count arrives.
 * onCurrentItemChanged then runs each dot's TransitionDrawable forward for the current dot and
 * back for all others.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.framework.ui.view.DotIndicatorItem;
import com.netease.framework.ui.view.Indicator;

public class AdvDotIndicator extends Indicator {
	private boolean showNumber = false;
	private int layoutId = 0;
	private int drawableId = 0;

	public AdvDotIndicator(Context context) {
		super(context);
	}

	public AdvDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutAndDrawableId(int layoutId, int drawableId) {
		this.layoutId = layoutId;
		this.drawableId = drawableId;
	}

	@Override
	public void onCurrentItemChanged() {
		// The dot drawable must be a TransitionDrawable or the cast fails; a null drawable is
		// skipped but the number is still updated.
		int count = getChildCount();
		int currentItem = getCurrentItem();
		for (int i = 0; i < count; i++) {
			DotIndicatorItem item = (DotIndicatorItem) getChildAt(i);
			TransitionDrawable drawable = (TransitionDrawable) item
					.getDrawable();
			if (i == currentItem) {
				if (drawable != null) {
					// Cross-fades from the first layer to the second over 50 ms.
					drawable.startTransition(50);
				}
				if (showNumber) {
					item.setNum(i);
				}
			} else {
				if (drawable != null) {
					// Snaps straight back to the first layer, without animating, for every dot
					// that is not current.
					drawable.resetTransition();
				}
				item.clearNum();
			}
		}
	}

	@Override
	public void onTotalItemsChanged() {
		// Old dots are removed first, so the child count always matches getTotalItems after a
		// rebuild, and zero items leaves no dots.
		detachAllViewsFromParent();
		int count = getTotalItems();
		if (getTotalItems() > 0) {
			LayoutInflater factory = LayoutInflater.from(getContext());
			// Without both ids no dots are built; a stack trace is printed and the indicator stays
			// empty.
			if (layoutId != 0 && drawableId != 0) {
				for (int i = 0; i < count; i++) {
					DotIndicatorItem item = (DotIndicatorItem) factory
							.inflate(layoutId, null);
					item.setImageResource(drawableId);
					TransitionDrawable drawable = (TransitionDrawable) item
							.getDrawable();
					if (drawable != null) {
						// Cross-fade makes the first layer fade out while the second fades in,
						// rather than the second simply drawing over the first.
						drawable.setCrossFadeEnabled(true);
					}
					addView(item, new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
				}
			} else {
				try {
					throw new Exception("add layoutId and mDrawableId first");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setIndicatorBg(Context mContext) {
		// Reloads drawableId into each existing dot and re-enables cross-fade, keeping the dots
		// themselves.
		int parent_count = getChildCount();
		for (int i = 0; i < parent_count; i++) {
			DotIndicatorItem child = (DotIndicatorItem) getChildAt(i);
			// The reloaded drawables start untransitioned, so onCurrentItemChanged re-applies the current
			// selection.
			child.setImageDrawable(null);
			child.setImageResource(drawableId);
			TransitionDrawable drawable = (TransitionDrawable) child.getDrawable();
			if (drawable != null) {
				drawable.setCrossFadeEnabled(true);
			}
		}
		onCurrentItemChanged();
	}

}
