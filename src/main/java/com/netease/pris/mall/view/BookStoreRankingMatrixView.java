/*
 * Renders a module's ranked books as a grid with a title, an optional "more" link and exposure
 * reporting. bindModule stores the module and sets the header. It then gives the books to a
 * BooksGridAdapter, created once and refilled on later binds, and reattaches the adapter to the
 * grid. Grid taps map their position to a book through the adapter. A click on the "more" link
 * passes the link's tag, the module's SubCenterCategory. Both reach itemClickListener as a plain
 * object.
 */
package com.netease.pris.mall.view;

import com.netease.pris.statistic.MAStatistic;
import com.netease.library.util.ViewUtil;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BooksGridAdapter;

import java.util.List;

import com.netease.pris.activity.view.MyGridView;

/**
 * Module card showing ranked books in a grid through BooksGridAdapter, with a "more" link and no
 * refresh.
 */
public class BookStoreRankingMatrixView extends BookStoreModuleView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleText;
	private MyGridView gridView;
	private TextView moreText;
	private View moreView;
	/**
	 * Made on the first bind with books and reused afterwards, with only its list replaced.
	 */
	private BooksGridAdapter adapter;

	public BookStoreRankingMatrixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreRankingMatrixView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		gridView = (MyGridView) findViewById(R.id.gridview);
		// Cell taps arrive through onItemClick with the tapped position.
		gridView.setOnItemClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		moreText = (TextView) findViewById(R.id.more_text);
		moreView = findViewById(R.id.more_layout);
	}

	@Override
	public void bindModule(CenterModule module, int position) {
		if (module == null) {
			return;
		}
		// Stored before the book check, so exposure uses this module even when it has no books.
		this.module = module;
		if (!TextUtils.isEmpty(module.getName())) {
			titleText.setText(module.getName());
		}

		// The link shows only with both a label and a URL; otherwise its click listener is
		// removed.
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
		// With no books, the grid keeps whatever the adapter held before.
		if (books == null || books.size() == 0) {
			return;
		}

		if (books != null) {
			// setAdapter follows in both branches, so the grid is reattached after every bind that
			// has books.
			if (adapter != null) {
				adapter.setBooks(books);
			} else {
				adapter = new BooksGridAdapter(getContext(), books);
			}
			gridView.setAdapter(adapter);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// The grid position indexes the adapter's current book list.
			Subscribe book = adapter.getSubscribe(position);
			if (itemClickListener != null) {
				itemClickListener.onObjectClicked(book);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the "more" link registers this listener here, so the tag is the module's
		// SubCenterCategory.
		if (itemClickListener != null) {
			itemClickListener.onObjectClicked(v.getTag());
		}
	}

	/**
	 * Set by bindModule and read by reportExposure.
	 */
	private CenterModule module;
	private long exposureStartTime = 0;

	/**
	 * Module exposure as in the other module views: a start while the view shows enough of
	 * itself, reported once when the interval has elapsed.
	 */
	@Override
	public void startExposure(int parentY) {
		// Cleared first, so a view that is not visible enough holds no old start.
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
			// Reset whether or not an event was sent.
			exposureStartTime = 0;
		}
	}
}
