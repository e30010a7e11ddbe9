/*
 * Stacks three article rows and feeds them consecutive slices of one ArticleList. onFinishInflate
 * collects the rows in order, and bindData stores the list and passes the click listener to every
 * row. bindItems then hands each row its start index. bindItems reads the stored list, so bindData
 * must be called first.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

public class CThirdSubsLinearlayout extends LinearLayout implements
		SubsContainer {

	private CTwoHorizontalView twoHorizontalView;
	private COneLayoutView oneLayoutView;
	private CSevenLayoutView sevenLayoutView;

	private ArticleList articleList;
	private ItemClickListener itemClickListener;

	private ArrayList<ArticleRowItem> rowItems = new ArrayList<ArticleRowItem>();

	public CThirdSubsLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CThirdSubsLinearlayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		twoHorizontalView = (CTwoHorizontalView) this
				.findViewById(R.id.third_row_0);
		oneLayoutView = (COneLayoutView) this.findViewById(R.id.third_row_1);
		sevenLayoutView = (CSevenLayoutView) this.findViewById(R.id.third_row_2);
		// Adding order is binding order. bindItems gives each row the indices that follow the
		// previous rows' capacities.
		rowItems.add(twoHorizontalView);
		rowItems.add(oneLayoutView);
		rowItems.add(sevenLayoutView);
	}

	@Override
	public void bindData(ArticleList articleList, ItemClickListener itemClickListener) {
		this.articleList = articleList;
		this.itemClickListener = itemClickListener;
		int count = rowItems.size();
		for (int i = 0; i < count; i++) {
			rowItems.get(i).setItemClickListener(this.itemClickListener);
		}
	}

	@Override
	public void bindItems(int startIndex) {
		int i = startIndex;
		int count = rowItems.size();
		for (int j = 0; j < count; j++) {
			rowItems.get(j).bindData(i, articleList);
			i += rowItems.get(j).getDataCapacity();
		}
	}

	@Override
	public void setFirstItemPadding(int padding) {
		this.setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
	}

	@Override
	public void setCenterItemPadding(int padding) {
		this.setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
	}

	@Override
	public void setItemPadding(int top, int bottom) {
		this.setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}
}
