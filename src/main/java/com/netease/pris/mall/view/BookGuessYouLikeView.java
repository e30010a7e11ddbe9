/*
 * Shows one CenterModule as a grid of books under a load-more header, and passes taps to a
 * MallDiscoverListener. Child views are looked up once after inflation, so bindData and the click
 * handlers depend on onFinishInflate having run first. bindData stores the module's position, and
 * onClick hands that position back with the header view when more books are requested. The header
 * then shows a spinner in place of its icon until bindData or resetLoadingState restores the icon.
 * Grid taps are turned into a Subscribe through the adapter.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.MallDiscoverListener;
import com.netease.pris.mall.view.adapter.BooksGridAdapter;
import com.netease.pris.mall.widget.LabelClickListener;

import com.netease.pris.activity.view.MyGridView;

/**
 * "你可能喜欢这些书" 的展示页面
 */
public class BookGuessYouLikeView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, LabelClickListener {
	private MyGridView gridView;
	private View loadMoreView;
	private TextView loadMoreText;
	private ImageView loadMoreIcon;
	private ProgressBar loadingProgress;

	private BooksGridAdapter adapter;
	private MallDiscoverListener mallDiscoverListener;
	/**
	 * Stays -1 until bindData accepts a non-null module, and it is the index passed to onLoadMore.
	 */
	private int dataIndex = -1;

	public BookGuessYouLikeView(Context context) {
		super(context);
	}

	public BookGuessYouLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		loadMoreView = findViewById(R.id.item_title_container);
		loadMoreView.setOnClickListener(this);
		loadMoreText = (TextView) findViewById(R.id.loadmore_book_like_title);
		loadMoreIcon = (ImageView) findViewById(R.id.loadmore_book_like_icon);
		loadingProgress = (ProgressBar) findViewById(R.id.loadmore_book_like_loading_progress);
		loadingProgress.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getDrawable(R.drawable.loading_progress_small));
	}

	public int getDataIndex() {
		return dataIndex;
	}

	/**
	 * A null module leaves every view and dataIndex unchanged. The header's tag holds the module
	 * link, and the title falls back to a string resource when the name is empty. The adapter is
	 * created on the first bind and refilled on later ones, so a module with no book list keeps
	 * the books from the previous bind.
	 */
	public void bindData(CenterModule item, int index) {
		if(item == null) {
			return;
		}
		dataIndex = index;
		loadMoreIcon.setVisibility(VISIBLE);
		loadingProgress.setVisibility(GONE);
		loadMoreView.setTag(item.getLink());
		String title = "";
		if(!TextUtils.isEmpty(item.getName())) {
			title = item.getName();
		}else {
			title = getContext().getString(R.string.book_detail_please_read_more_title);
		}
		loadMoreText.setText(title);
		if (item.getBooks() != null) {
			if(adapter != null) {
				adapter.setBooks(item.getBooks());
			}else {
				adapter = new BooksGridAdapter(getContext(), item.getBooks());
				gridView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Undoes the spinner that onClick shows, so the header can be tapped for another request.
	 */
	public void resetLoadingState() {
		loadMoreIcon.setVisibility(VISIBLE);
		loadingProgress.setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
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
		// A header tap swaps the icon for the spinner and asks for more only when a listener is
		// set, so with no listener the header does nothing. A tap on any other view sends that
		// view's tag as a link.
		if(R.id.item_title_container == v.getId()) {
			if(mallDiscoverListener != null) {
				loadMoreIcon.setVisibility(GONE);
				loadingProgress.setVisibility(VISIBLE);
				mallDiscoverListener.onLoadMore(loadMoreView, dataIndex);
			}
		}else if(mallDiscoverListener != null) {
			mallDiscoverListener.onLinkClick(v.getTag());
		}
	}

}
