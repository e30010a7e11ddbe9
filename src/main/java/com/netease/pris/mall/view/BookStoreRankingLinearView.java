/*
 * Renders a module as a titled vertical list of ranked books, with an optional "more" link and
 * exposure reporting. Each row is a BooksLinearRankingItem that gets its book and list index.
 * onFinishInflate looks up the views. bindModule stores the module, sets the header, then reuses,
 * adds or removes rows to match the books. Clicks on rows or the "more" link pass the clicked
 * view's tag to itemClickListener. This card has no refresh header, and bindModule does not keep
 * the position.
 */
package com.netease.pris.mall.view;

import com.netease.pris.statistic.MAStatistic;
import com.netease.library.util.ViewUtil;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class BookStoreRankingLinearView extends BookStoreModuleView implements View.OnClickListener {
	private TextView titleText;
	private LinearLayout bookContainer;
	private TextView moreText;
	private View moreView;
	private LayoutInflater inflater;

	public BookStoreRankingLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreRankingLinearView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bookContainer = (LinearLayout) findViewById(R.id.container);
		titleText = (TextView) findViewById(R.id.title_text);
		moreText = (TextView) findViewById(R.id.more_text);
		moreView = findViewById(R.id.more_layout);
	}

	@Override
	public void bindModule(CenterModule module, int position) {
		if (module == null) {
			return;
		}
		// Stored before the book check, so exposure reports use the latest module even when it has
		// no books.
		this.module = module;
		if (!TextUtils.isEmpty(module.getName())) {
			titleText.setText(module.getName());
		}

		// The "more" link needs both a label and a URL. Its tag is the module's SubCenterCategory.
		if (!TextUtils.isEmpty(module.getMoreName()) && !TextUtils.isEmpty(module.getUrl())) {
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(module.getMoreName());
			moreView.setTag(module.getSubCenterCategory());
			moreView.setOnClickListener(this);
		} else {
			moreText.setVisibility(View.GONE);
			moreView.setOnClickListener(null);
		}

		List<Subscribe> books = module.getBooks();
		// With no books the existing rows are left as they are.
		if (books == null || books.size() == 0) {
			return;
		}

		int count = module.getBooks().size();
		if (count == 0) {
			bookContainer.removeAllViews();
			return;
		}
		// Existing rows are reused. For example, 2 rows and 4 books inflate rows 2 and 3, while 4
		// rows and 2 books remove rows 2 and 3.
		int childCount = bookContainer.getChildCount();
		if (childCount > 0) {
			// reuse the existing item views, adding or removing to match the book count
			if (count > childCount) {
				for (int i = childCount; i < count; i++) {
					BooksLinearRankingItem itemView = (BooksLinearRankingItem) inflater.inflate(R.layout.item_bookstore_mall_rang_book_linear, bookContainer, false);
					bookContainer.addView(itemView);
				}
			}
			if (count < childCount) {
				bookContainer.removeViews(count, (childCount - count));
			}

			for (int i = 0; i < count; i++) {
				Subscribe book = books.get(i);
				BooksLinearRankingItem itemView = (BooksLinearRankingItem) bookContainer.getChildAt(i);
				// The index is the rank the row uses to pick its badge, so row 0 gets the
				// first-place badge.
				itemView.bindData(book,i);
				itemView.setTag(book);
				itemView.setOnClickListener(this);
			}
		} else {
			// Null books get no row here. Later books still receive their list index as rank.
			for (int i = 0; i < count; i++) {
				Subscribe book = books.get(i);
				if (book != null) {
					BooksLinearRankingItem itemView = (BooksLinearRankingItem) inflater.inflate(R.layout.item_bookstore_mall_rang_book_linear, bookContainer, false);
					bookContainer.addView(itemView);
					itemView.bindData(book, i);
					itemView.setTag(book);
					itemView.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onObjectClicked(v.getTag());
		}
	}

	/**
	 * Set by bindModule and read by reportExposure.
	 */
	private CenterModule module;
	/**
	 * Zero means no exposure is pending; a positive value is the start time in milliseconds.
	 */
	private long exposureStartTime = 0;

	/**
	 * Module exposure as in the other module views: a start while the view shows enough of
	 * itself, reported once when the interval has elapsed.
	 */
	@Override
	public void startExposure(int parentY) {
		// Cleared first, so a view that is not visible enough keeps no old start.
		exposureStartTime = 0;
		if (ViewUtil.isViewVisibleEnough(this, parentY)) {
			exposureStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void reportExposure() {
		if (exposureStartTime > 0) {
			if (module != null && ViewUtil.isIntervalElapsed(exposureStartTime)) {
				String eventId = module.getExposureEventId();
				if (!TextUtils.isEmpty(eventId)) {
					MAStatistic.trackPoint(eventId, module.getExposureEventParams(module.getSubCenterCategory()));
				}
			}
			// Reset after each pending start, so one start gives at most one report.
			exposureStartTime = 0;
		}
	}
}
