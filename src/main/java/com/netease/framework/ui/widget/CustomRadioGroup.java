/*
 * Builds a horizontal segmented selector that wraps each CustomRadioButton in its own LinearLayout
 * cell, optionally with dividers between cells. Backgrounds, item size, dividers and background
 * color are read only while setButtons builds the cells, so they must be set before it. A click on
 * a cell passes the cell id, which equals its index, to setChecked. setChecked swaps the old and
 * new cells between normal and checked backgrounds and notifies a listener, loading every drawable
 * through SkinManager.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;

import java.util.Vector;

public class CustomRadioGroup extends LinearLayout implements View.OnClickListener {
	Context context;
	int backgroundColor;
	/**
	 * Resource ids for each position's normal and checked backgrounds; 0 means keep the current
	 * background in setButtons and setChecked.
	 */
	int firstNormalBg;
	int middleNormalBg;
	int lastNormalBg;
	int firstCheckedBg;
	int lastCheckedBg;
	int middleCheckedBg;

	int dividerRes = 0;
	int dividerSize;
	int dividerColor;
	Vector<View> dividers;
	int itemWidth;
	int itemHeight;
	CustomRadioButton[] buttons;
	LinearLayout[] itemLayouts;
	int itemCount;
	/**
	 * -1 means nothing is checked yet, so the first setChecked has no previous cell to restore.
	 */
	int checkedIndex = -1;
	/**
	 * Called on a real change of checked index; bottomClickListener is called instead when the
	 * checked cell is clicked again.
	 */
	OnChangeCheckListener checkedListener;
	OnChangeCheckListener bottomClickListener;

	public interface OnChangeCheckListener {
		public void onChecked(int index);
	}

	public CustomRadioGroup(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		dividers = new Vector<View>();
	}

	public void setItemBackgrounds(int first, int firstC, int last, int lastC,
			int middle, int middleC) {
		firstNormalBg = first;
		firstCheckedBg = firstC;
		lastNormalBg = last;
		lastCheckedBg = lastC;
		middleNormalBg = middle;
		middleCheckedBg = middleC;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	public void setDivider(int dividerRes, int height) {
		this.dividerRes = dividerRes;
		dividerSize = height;
	}

	public void setOnCheckedChangeListener(OnChangeCheckListener listener) {
		checkedListener = listener;
	}

	public void setOnBottomClickListener(OnChangeCheckListener listener) {
		bottomClickListener = listener;
	}

	public void setButtons(CustomRadioButton[] bs) {
		buttons = bs;
		itemCount = bs.length;
		itemLayouts = new LinearLayout[itemCount];
		// Index 0 takes the first backgrounds, the last index takes the last backgrounds and every
		// other index takes the middle ones; a single button therefore uses only the first
		// backgrounds.
		for (int i = 0; i < itemCount; i++) {
			itemLayouts[i] = new LinearLayout(context);
			// The id doubles as the index, which onClick forwards to setChecked.
			itemLayouts[i].setId(i);
			itemLayouts[i].setOnClickListener(this);
			if (i == 0) {
				if (firstNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							firstNormalBg);
					itemLayouts[i].setBackgroundDrawable(d);
				}
			} else if (i == itemCount - 1) {
				if (lastNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							lastNormalBg);
					itemLayouts[i].setBackgroundDrawable(d);
				}
			} else {
				if (middleNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							middleNormalBg);
					itemLayouts[i].setBackgroundDrawable(d);
				}
			}
			LinearLayout.LayoutParams layoutParams;
			// A width of 0 gives each cell weight 1, so the cells share the row equally; for
			// example, three cells in a 300 px row get 100 px each.
			if (itemWidth == 0) {
				layoutParams = new LinearLayout.LayoutParams(
						0, this.itemHeight,
						1);

			} else {
				// -2 equals WRAP_CONTENT; only this case adds the margins from dimension resources
				// around each cell.
				if (itemWidth == -2) {
					layoutParams = new LinearLayout.LayoutParams(itemWidth,
							this.itemHeight);
					layoutParams.setMargins((int) getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left), (int) getResources().getDimension(R.dimen.mall_check_head_mairgins_top), (int) getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left), (int) getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left));
				} else {
					layoutParams = new LinearLayout.LayoutParams(itemWidth,
							this.itemHeight);
				}
			}
			layoutParams.gravity = Gravity.CENTER;
			this.addView(itemLayouts[i], layoutParams);
			int h;
			// A divider goes after every cell except the last, so n cells get n-1 dividers; a
			// dividerSize of -1 turns them off.
			if (i != itemCount - 1 && dividerSize != -1) {
				// Size 0 gives a full-height divider as wide as the drawable's intrinsic width, or
				// 1 px of dividerColor when no drawable is set.
				if (dividerSize == 0) {
					View divider = new View(context);
					if (dividerRes != 0) {
						Drawable dd = SkinManager.getInstance(context).getDrawable2(
								dividerRes);
						divider.setBackgroundDrawable(dd);
						h = dd.getIntrinsicWidth();
					} else {
						divider.setBackgroundColor(dividerColor);
						h = 1;
					}
					this.addView(divider, new LinearLayout.LayoutParams(h,
							itemHeight));
					dividers.add(divider);
				} else {
					// A nonzero size gives a 1 px wide column filled with backgroundColor, holding
					// a divider dividerSize tall and centered vertically, so the line is shorter
					// than the cells.
					LinearLayout vertical = new LinearLayout(context);
					vertical.setOrientation(LinearLayout.HORIZONTAL);
					vertical.setBackgroundColor(backgroundColor);
					View divider = new View(context);
					if (dividerRes != 0) {
						divider.setBackgroundDrawable(SkinManager.getInstance(context)
								.getDrawable2(dividerRes));
					} else {
						divider.setBackgroundColor(dividerColor);
					}
					LayoutParams dl = new LayoutParams(
							LayoutParams.FILL_PARENT, dividerSize);
					dl.gravity = Gravity.CENTER_VERTICAL;
					vertical.addView(divider, dl);
					this.addView(vertical, new LinearLayout.LayoutParams(1,
							itemHeight));
					dividers.add(vertical);
				}
			}
		}
		// The buttons are added last, each filling its cell, so the cell receives the clicks and
		// draws the background.
		for (int i = 0; i < buttons.length; i++) {
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			itemLayouts[i].addView(buttons[i], params);
		}
	}

	/**
	 * which must be a valid index into buttons; a value outside 0 to itemCount-1 throws when
	 * indexing the arrays.
	 */
	public void setChecked(int which) {
		// Re-selecting the checked cell does not touch the backgrounds and does not fire
		// checkedListener; it reports the reselect to bottomClickListener only.
		if (which == checkedIndex) {
			if (bottomClickListener != null) {
				bottomClickListener.onChecked(which);
			}
			return;
		}
		// The previous cell gets its normal background back before checkedIndex moves, so at most
		// one cell shows as checked.
		if (checkedIndex != -1) {
			if (checkedIndex == 0) {
				if (firstNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							firstNormalBg);
					itemLayouts[checkedIndex].setBackgroundDrawable(d);
				}
			} else if (checkedIndex == itemCount - 1) {
				if (lastNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							lastNormalBg);
					itemLayouts[checkedIndex].setBackgroundDrawable(d);
				}
			} else {
				if (middleNormalBg != 0) {
					Drawable d = SkinManager.getInstance(context).getDrawable2(
							middleNormalBg);
					itemLayouts[checkedIndex].setBackgroundDrawable(d);
				}
			}
			buttons[checkedIndex].setSelected(false);
		}
		checkedIndex = which;
		if (checkedIndex == 0) {
			if (firstCheckedBg != 0) {
				Drawable d = SkinManager.getInstance(context).getDrawable2(
						firstCheckedBg);
				itemLayouts[checkedIndex].setBackgroundDrawable(d);
			}
		} else if (checkedIndex == itemCount - 1) {
			if (lastCheckedBg != 0) {
				Drawable d = SkinManager.getInstance(context).getDrawable2(
						lastCheckedBg);
				itemLayouts[checkedIndex].setBackgroundDrawable(d);
			}
		} else {
			if (middleCheckedBg != 0) {
				Drawable d = SkinManager.getInstance(context).getDrawable2(
						middleCheckedBg);
				itemLayouts[checkedIndex].setBackgroundDrawable(d);
			}
		}
		// checkedListener is told only after the backgrounds and selection state are already
		// updated.
		buttons[checkedIndex].setSelected(true);
		if (checkedListener != null) {
			checkedListener.onChecked(checkedIndex);
		}
	}

	@Override
	public void onClick(View arg0) {
		setChecked(arg0.getId());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// 刷新各项的背景。
	public void refreshBackgrounds() {
		// Reloads every cell's background through SkinManager and resets each button's selection
		// from checkedIndex, without calling either listener; position picks first, middle or last
		// as in setButtons.
		for (int i = 0; i < itemLayouts.length; i++) {
			if (i == checkedIndex) {
				if (i == 0) {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(firstCheckedBg));
				} else if (i == itemCount - 1) {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(lastCheckedBg));
				} else {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(middleCheckedBg));
				}
				buttons[i].setSelected(true);
			} else {
				if (i == 0) {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(firstNormalBg));
				} else if (i == itemCount - 1) {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(lastNormalBg));
				} else {
					itemLayouts[i].setBackgroundDrawable(SkinManager.getInstance(
							context).getDrawable2(middleNormalBg));
				}
				buttons[i].setSelected(false);
			}
		}
	}
}
