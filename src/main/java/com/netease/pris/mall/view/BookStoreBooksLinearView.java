/*
 * Renders a book-store module as a titled card with a vertical list of book rows, an optional
 * "more" link, an optional refresh header and exposure reporting. onFinishInflate looks up the
 * child views once. bindModule then fills them from a CenterModule and keeps the module and its
 * position for clicks and exposure. A click on a book row or the "more" link passes that view's
 * tag to itemClickListener. A click on the refresh header swaps its icon for the spinner and
 * passes the module and position instead.
 */
package com.netease.pris.mall.view;

import com.netease.pris.statistic.MAStatistic;
import com.netease.library.util.ViewUtil;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class BookStoreBooksLinearView extends BookStoreModuleView implements View.OnClickListener {
	private TextView titleText;
	private LinearLayout bookContainer;
	private TextView moreText;
	private View moreView;
	private View refreshView;
	private TextView refreshText;
	private ImageView refreshIcon;
	private ProgressBar progressBar;
	private CenterModule module;
	/**
	 * Adapter position of the bound module, -1 until bindModule runs; it is handed back with the
	 * module when the refresh header is clicked.
	 */
	private int position = -1;
	private LayoutInflater inflater;

	public BookStoreBooksLinearView(Context context) {
		super(context);
	}

	public BookStoreBooksLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

		refreshView = findViewById(R.id.refresh_layout);
		refreshView.setOnClickListener(this);
		refreshText = (TextView) findViewById(R.id.refresh_text);
		refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// The refresh spinner's drawable comes from SkinManager, so it follows the current skin
		// rather than the layout default.
		progressBar.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getDrawable(R.drawable.loading_img_cycle));
	}

	@Override
	public void bindModule(CenterModule module, int position) {
		if (module == null) {
			return;
		}
		this.module = module;
		this.position = position;
		// Each bind puts the refresh header back to its idle look. This undoes the spinner shown
		// by a refresh click, because this file hides the progress bar only here.
		refreshIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// An empty name keeps whatever title the view already showed from an earlier bind.
		if (!TextUtils.isEmpty(module.getName())) {
			titleText.setText(module.getName());
		}
		List<Subscribe> books = module.getBooks();
		// With no books the method returns before the "more" link, the refresh header and the rows
		// are touched, so those keep their previous state.
		if (books == null || books.size() == 0) {
			return;
		}

		int count = module.getBooks().size();

		// The "more" link needs both a label and a URL. Its tag is the module's SubCenterCategory,
		// which onClick passes to the listener.
		if (!TextUtils.isEmpty(module.getMoreName()) && !TextUtils.isEmpty(module.getUrl())) {
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(module.getMoreName());
			moreView.setTag(module.getSubCenterCategory());
			moreView.setOnClickListener(this);
		} else {
			moreText.setVisibility(View.GONE);
			moreView.setOnClickListener(null);
		}

		// The refresh header appears only when both its label and its refresh URL are set.
		if (!TextUtils.isEmpty(module.getRefreshName()) && !TextUtils.isEmpty(module.getRefreshUrl())) {
			refreshView.setVisibility(View.VISIBLE);
			refreshText.setText(module.getRefreshName());
		} else {
			refreshView.setVisibility(View.GONE);
		}

		if (count == 0) {
			bookContainer.removeAllViews();
		} else {
			// Existing rows are reused. For example, 3 rows and 5 books inflate 2 more, while 5
			// rows and 3 books remove rows 3 and 4. Every remaining row is then rebound in order.
			int childCount = bookContainer.getChildCount();
			if (childCount > 0) {
				// reuse the existing item views, adding or removing to match the book count
				if (count > childCount) {
					for (int index = childCount; index < count; index++) {
						BooksLinearItem itemView = (BooksLinearItem) inflater.inflate(R.layout.item_bookstore_mall_book_linear, bookContainer, false);
						bookContainer.addView(itemView);
					}
				}
				if (count < childCount) {
					bookContainer.removeViews(count, (childCount - count));
				}

				// Rows now match books one to one by index, so each row's tag is the book that
				// onClick passes on.
				for (int i = 0; i < count; i++) {
					Subscribe book = books.get(i);
					BooksLinearItem itemView = (BooksLinearItem) bookContainer.getChildAt(i);
					itemView.setData(book);
					itemView.setTag(book);
					itemView.setOnClickListener(this);
				}
			} else {
				// On the first bind into an empty container, null books get no row, so the
				// container can hold fewer rows than the list has entries.
				for (int i = 0; i < count; i++) {
					Subscribe book = books.get(i);
					if (book != null) {
						BooksLinearItem itemView = (BooksLinearItem) inflater.inflate(R.layout.item_bookstore_mall_book_linear, bookContainer, false);
						bookContainer.addView(itemView);
						itemView.setData(book);
						itemView.setTag(book);
						itemView.setOnClickListener(this);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The refresh header is recognised by its id. Book rows and the "more" link are handled
		// through their tags.
		if (R.id.refresh_layout == v.getId()) {
			// With no listener nothing happens, so the spinner is not shown for a refresh that
			// nothing will handle.
			if (itemClickListener != null) {
				refreshIcon.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				itemClickListener.onObjectPositionClicked(module, position);
			}
		} else {
			if (itemClickListener != null) {
				itemClickListener.onObjectClicked(v.getTag());
			}
		}
	}

	/**
	 * Zero means no exposure is pending. A positive value is the wall-clock start in milliseconds
	 * recorded by startExposure.
	 */
	private long exposureStartTime = 0;

	/**
	 * Module exposure as in the other module views: a start while the view shows enough of
	 * itself, reported once when the interval has elapsed.
	 */
	@Override
	public void startExposure(int parentY) {
		// Cleared first, so a view that is not visible enough keeps no old start time for
		// reportExposure to use.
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
			// Reset whether or not an event was sent. Each start therefore gives at most one
			// report, and another startExposure is needed before the next one.
			exposureStartTime = 0;
		}
	}
}
