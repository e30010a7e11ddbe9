/*
 * Shows one CenterModule as a titled grid of books, with an optional link text in the header and a
 * row of category labels, and passes taps to a MallDiscoverListener. Child views are found once
 * after inflation, so bindData must come after onFinishInflate. A header tap sends the module link
 * that bindData stored as the header's tag. A label tap sends the tag of the tapped label. A grid
 * tap sends the Subscribe at the tapped position through the adapter.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.MallDiscoverListener;
import com.netease.pris.mall.view.adapter.BooksGridAdapter;
import com.netease.pris.mall.widget.LabelClickListener;
import com.netease.pris.mall.widget.PrisLabelsView;

import java.util.ArrayList;
import java.util.List;

import com.netease.pris.activity.view.MyGridView;

/**
 * 书城里 只有grid 和 label的View
 */
public class BookStoreBooksView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, LabelClickListener {
	private MyGridView gridView;
	private TextView titleView;
	private TextView extraTextView;
	private View actionView;
	private PrisLabelsView labelsView;

	private BooksGridAdapter adapter;
	private MallDiscoverListener mallDiscoverListener;

	public BookStoreBooksView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreBooksView(Context context) {
		super(context);
	}

	public void setMallDiscoverListener(MallDiscoverListener mallDiscoverListener) {
		this.mallDiscoverListener = mallDiscoverListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		gridView = (MyGridView) findViewById(R.id.book_subscribe_gridview);
		gridView.setOnItemClickListener(this);
		labelsView = (PrisLabelsView) findViewById(R.id.nl_labels_pris_label_fav_book);
		titleView = (TextView) findViewById(R.id.loadmore_book_like_title);
		extraTextView = (TextView) findViewById(R.id.discover_link_lable);
		actionView = findViewById(R.id.discover_link_container);
	}

	/**
	 * A null module changes nothing. The link text and its click handler appear only when the link
	 * text and the link URL are both non-empty. In every other case the handler is removed, so a
	 * reused view cannot send a stale link.
	 */
	public void bindData(CenterModule item, boolean isHightQuality, int[] bannerSize) {
		if(item == null) {
			return;
		}
		titleView.setText(item.getName());
		if(!TextUtils.isEmpty(item.getLinkText()) && !TextUtils.isEmpty(item.getLinkUrl())) {
			extraTextView.setVisibility(VISIBLE);
			extraTextView.setText(item.getLinkText());
			actionView.setTag(item.getLink());
			actionView.setOnClickListener(this);
		}else {
			extraTextView.setVisibility(GONE);
			actionView.setOnClickListener(null);
		}
		// The adapter is made on the first bind and reused afterwards, so a null book list leaves
		// the previous books in the grid.
		if (item.getBooks() != null) {
			if(adapter != null) {
				adapter.setBooks(item.getBooks());
			}else {
				adapter = new BooksGridAdapter(getContext(), item.getBooks());
				gridView.setAdapter(adapter);
			}
		}
		List<SubCenterCategory> categorys = item.getCategories();
		// Labels are built from the category names in list order, and the category objects are
		// passed along with them. A null category list leaves whatever labels the previous bind
		// set.
		if(categorys != null) {
			ArrayList<String> arrays = new ArrayList<String>();
			for(SubCenterCategory category : categorys) {
				arrays.add(category.getName());
			}
			labelsView.setLabels(arrays, categorys);
			labelsView.setLabelClickListener(this);
			labelsView.setLimitChars(4);
			// 设置label的背景
			labelsView.setChildBg(R.drawable.pris_label_selector_gray);
		}
	}

	/**
	 * This setter and the two after it do nothing if they are called before inflation has found
	 * labelsView.
	 */
	public void setLabelsItemHeight(int height){
		if(labelsView!=null){
			labelsView.setFixHeight(height);
		}
	}

	public void setLabelsTextSize(int size){
		if(labelsView!=null){
			labelsView.setLableItemTextSize(size);
		}
	}
	
	public void setLableResId(int resId){
		if(labelsView != null){
			labelsView.setLabelViewResId(resId);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// The grid position is mapped straight to the adapter's Subscribe, and nothing is sent
			// unless a listener is set.
			Subscribe subscribe = adapter.getSubscribe(position);
			if(mallDiscoverListener != null) {
				mallDiscoverListener.onBookClick(subscribe);
			}
		}
	}

	@Override
	public void onLabelClick(View view) {
		if(mallDiscoverListener != null) {
			mallDiscoverListener.onLinkClick(view.getTag());
		}
	}

	@Override
	public void onClick(View v) {
		// Forwards the header's tag, which is the module link set in bindData.
		if(mallDiscoverListener != null) {
			mallDiscoverListener.onLinkClick(v.getTag());
		}
	}

}
