/*
 * Renders a module as a titled card whose books fill a MyGridView, together with exposure
 * reporting. bindModule stores the module and position, sets the title, "more" link and refresh
 * header, then hands the book list to a BooksGridAdapter. The adapter is made on the first bind
 * with books and refilled on later ones. Grid taps look up their book by position in the adapter.
 * The "more" link passes its tag, and the refresh header passes the module and position.
 * reportExposure sends only after startExposure has recorded a start.
 */
package com.netease.pris.mall.view;

import com.netease.pris.statistic.MAStatistic;
import com.netease.library.util.ViewUtil;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BooksGridAdapter;

import java.util.List;

import com.netease.pris.activity.view.MyGridView;

/**
 * Module card that shows a module's books in a grid through BooksGridAdapter, with the same "more"
 * link and refresh header as the linear card.
 */
public class BookStoreBooksMatrixView extends BookStoreModuleView implements View.OnClickListener, AdapterView.OnItemClickListener, com.netease.pris.mall.widget.ItemViewClickListener {
	private TextView titleText;
	private MyGridView gridView;
	private TextView moreText;
	private View moreView;
	private View refreshView;
	private TextView refreshText;
	private ImageView refreshIcon;
	private ProgressBar progressBar;
	private CenterModule module;
	private int position = -1;
	/**
	 * Created by the first bind that has books and kept afterwards, so later binds only replace
	 * its list.
	 */
	private BooksGridAdapter adapter;

	public BookStoreBooksMatrixView(Context context) {
		super(context);
	}

	public BookStoreBooksMatrixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		gridView = (MyGridView) findViewById(R.id.gridview);
		// Grid cells are handled through onItemClick, which maps the tapped position to a book.
		gridView.setOnItemClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		moreText = (TextView) findViewById(R.id.more_text);
		moreView = findViewById(R.id.more_layout);
		refreshView = findViewById(R.id.refresh_layout);
		refreshView.setOnClickListener(this);
		refreshText = (TextView) findViewById(R.id.refresh_text);
		refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getDrawable(R.drawable.loading_img_cycle));
	}

	@Override
	public void bindModule(CenterModule module, int position) {
		if (module == null) {
			return;
		}
		this.module = module;
		this.position = position;
		// Every bind restores the refresh icon and hides the spinner that a refresh click showed.
		refreshIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(module.getName())) {
			titleText.setText(module.getName());
		}
		// The "more" link needs both a label and a URL. Its tag, the module's SubCenterCategory,
		// is what onClick passes on.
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

		List<Subscribe> books = module.getBooks();
		// The headers are already set when this return skips the grid, which keeps whatever the
		// adapter held before.
		if (books == null || books.size() == 0) {
			return;
		}

		if (books != null) {
			// setAdapter runs in both branches, so the grid is reattached to the adapter after
			// every bind that has books.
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
			// The position comes from the grid and indexes the adapter's current book list.
			Subscribe book = adapter.getSubscribe(position);
			if (itemClickListener != null) {
				itemClickListener.onObjectClicked(book);
			}
		}
	}

	/**
	 * ItemViewClickListener callback: the clicked item view's tag goes to the listener unchanged.
	 */
	@Override
	public void onItemViewClick(View view) {
		if (itemClickListener != null) {
			itemClickListener.onObjectClicked(view.getTag());
		}

	}

	@Override
	public void onClick(View v) {
		// The refresh header is recognised by id and swaps its icon for the spinner until the next
		// bindModule.
		if (R.id.refresh_layout == v.getId()) {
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
	 * Zero means no exposure is pending. Otherwise it holds the start time in milliseconds set by
	 * startExposure.
	 */
	private long exposureStartTime = 0;

	/**
	 * Module exposure as in the other module views: a start while the view shows enough of
	 * itself, reported once when the interval has elapsed.
	 */
	@Override
	public void startExposure(int parentY) {
		// Cleared first, so a view that is not visible enough carries no old start into
		// reportExposure.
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
			// Reset even when nothing was sent, so each start leads to at most one report.
			exposureStartTime = 0;
		}
	}
}
