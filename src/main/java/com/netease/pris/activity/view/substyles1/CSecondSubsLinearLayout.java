/*
 * Binds one article list across five child rows in their layout order, each row taking as many
 * consecutive list positions as its capacity. bindData stores the list and gives the click
 * listener to every row, and it has to run before bindItems, which reads the stored list. The
 * padding setters change the top and bottom padding and keep left and right.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 第二个专题。
 *
 * 结构：各行子布局依次按各自的容量绑定数据。
 */
	
public class CSecondSubsLinearLayout extends LinearLayout implements SubsContainer {

	/**
	 * The order of additions fixes the order in which rows take list positions.
	 */
	private ArrayList<ArticleRowItem> itemViews = new ArrayList<ArticleRowItem>();
	public CSecondSubsLinearLayout(Context context) {
		super(context);
	}

	public CSecondSubsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private COneLayoutView firstLayout;
	private COneLayoutView secondLayout;
	private COneTwoVerticalLayout oneTwoVerticalLayout;
	private CTwoHorizontalView twoHorizontalView;
	private CThreeHorLayoutView threeHorizontalView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstLayout = (COneLayoutView) findViewById(R.id.second_item_one);
		secondLayout = (COneLayoutView) findViewById(R.id.second_item_second);
		oneTwoVerticalLayout = (COneTwoVerticalLayout) findViewById(R.id.second_item_three);
		twoHorizontalView = (CTwoHorizontalView)findViewById(R.id.second_item_four);
		threeHorizontalView = (CThreeHorLayoutView)findViewById(R.id.second_item_five);
		itemViews.add(firstLayout);
		itemViews.add(secondLayout);
		itemViews.add(oneTwoVerticalLayout);
		itemViews.add(twoHorizontalView);
		itemViews.add(threeHorizontalView);
	}
	
    private ArticleList articleList;
    private ItemClickListener clickListener;

	@Override
	public void bindData(ArticleList udatas, ItemClickListener clickListener) {
		this.articleList  = udatas;
		this.clickListener = clickListener;
		for(int i =0,len = itemViews.size(); i < len; i ++ ){
			itemViews.get(i).setItemClickListener(this.clickListener);
		}
	}
	@Override
	public void bindItems(int offset) {
		// The offset advances by each row's capacity no matter how many items that row showed, so
		// every row's positions stay fixed; the third row, a COneTwoVerticalLayout, starts after
		// the first two rows' capacities, and the fourth row starts 3 positions later.
		for(int i =0,len = itemViews.size(); i < len; i ++ ){
			itemViews.get(i).bindData(offset, articleList);
			offset += itemViews.get(i).getDataCapacity();
		}
	}

	@Override
	public void setFirstItemPadding(int padding) {
		// The first and center variants behave the same: set the top padding and clear the bottom
		// padding.
		setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
	}

	@Override
	public void setCenterItemPadding(int padding) {
		setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
	}

	@Override
	public void setItemPadding(int paddingTop, int paddingBottom) {
		setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
		
	}
}
