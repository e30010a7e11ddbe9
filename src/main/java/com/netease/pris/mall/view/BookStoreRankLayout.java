/*
 * Shows a titled list of ranking categories as RankItemView rows inside item_container and
 * forwards row taps to a MallDiscoverListener with the tapped SubCenterCategory. onFinishInflate
 * must run before the setters, because they use the views it looks up. setCategories either
 * rebinds the existing rows in place when their count matches, or rebuilds the list. onClick reads
 * the listener at tap time, so setMallDiscoverItemLsn can be called before or after the rows are
 * built.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.MallDiscoverListener;

public class BookStoreRankLayout extends LinearLayout implements View.OnClickListener {
	private MallDiscoverListener listener;
	private LinearLayout itemContainer;
	private TextView titleText;
	private LayoutInflater inflater;
	private View dividerView;

	public BookStoreRankLayout(Context context) {
		// Delegates so the inflater is obtained in one constructor.
		this(context, null);
	}

	public BookStoreRankLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMallDiscoverItemLsn(MallDiscoverListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		itemContainer = (LinearLayout) findViewById(R.id.item_container);
		titleText = (TextView) findViewById(R.id.title);
		dividerView = findViewById(R.id.divider);
	}

	public void setTitle(String titleStr) {
		titleText.setText(titleStr);
	}

	public void setTitleColor(int color) {
		titleText.setTextColor(color);
	}

	public void setDividerColor(int color) {
		dividerView.setBackgroundColor(color);
	}

	public void setCategories(SubCenterCategory[] categories) {
		// A null array clears the rows. An empty array goes to the rebuild branch, which also ends
		// with no rows.
		if (categories == null) {
			itemContainer.removeAllViews();
		} else if (itemContainer.getChildCount() == categories.length && categories.length > 0) {
			int childCount = itemContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				SubCenterCategory item = categories[i];
				RankItemView itemView = (RankItemView) itemContainer.getChildAt(i);
				itemView.setTitle(item.getTitle());
				if (item.getSalesInfo() != null) {
					itemView.setSalesName(item.getSalesName());
				} else {
					itemView.setSalesName(" ");
				}
				itemView.setIconUrl(item);
				itemView.setTag(item);
			}
		} else {
			// Rebuild: the old rows are dropped before new rows are inflated for every category.
			if (itemContainer.getChildCount() > 0) {
				itemContainer.removeAllViews();
			}
			int length = categories.length;
			int i = 0;
			for (SubCenterCategory item : categories) {
				// Inflated with this layout as parent for layout params but not attached. The row
				// is added to itemContainer below.
				RankItemView itemView = (RankItemView) inflater.inflate(R.layout.item_mall_discover_rank_pyq, this, false);
				itemView.setTitle(item.getTitle());
				if (item.getSalesInfo() != null) {
					itemView.setSalesName(item.getSalesName());
				} else {
					itemView.setSalesName(" ");
				}
				itemView.setIconUrl(item);
				itemView.setTag(item);
				itemView.setOnClickListener(this);
				itemContainer.addView(itemView);
				// Every row except the last shows its divider. For three categories, rows 0 and 1
				// get dividers and row 2 keeps the layout default.
				if (i != (length - 1)) {
					itemView.setDividerLineVisible(VISIBLE);
				}
				i++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag is the category stored on the row when it was bound.
			listener.onItemClick(v.getTag());
		}
	}
}
