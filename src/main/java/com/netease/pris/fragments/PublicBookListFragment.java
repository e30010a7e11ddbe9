/*
 * Shows a paged list of books fetched through SocialService, with a footer row that shows loading
 * progress or a no-network message. onCreate registers socialCallback and sends the first fetch,
 * keeping its request id. The callback acts only on the result whose id matches that request: it
 * either replaces or appends adapter data, stores the next cursor and switches between the list
 * and the tip layout. Stopping a scroll at the end of the list with a non-empty cursor sends the
 * next page request, and onDestroy unregisters the callback.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.fragment.HomeBaseFragment;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.BookRelateInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.social.activity.adapter.PublicBookItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class PublicBookListFragment extends HomeBaseFragment {
	
	public static String EXTRA_UID = "extra_uid";
	public static String EXTRA_COUNT = "extra_count";
	
	private Context context;
	private PublicBookListAdapter adapter;
	private LinearLayout contentLayout;
	private LinearLayout tipLayout;
	private View loadMoreView;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	/**
	 * True while a next-page request is in flight; it blocks further scroll-triggered requests and
	 * is cleared by either callback for the matching request id.
	 */
	private boolean loading = false;
	/**
	 * Cursor from the latest successful result; while it is null or empty the scroll listener
	 * sends no more page requests.
	 */
	private String nextCursor;
	/**
	 * Id of the most recent request; callbacks carrying any other id are ignored, so an answer to
	 * a superseded request cannot change the list.
	 */
	private int requestId;
	/**
	 * One past the last visible position, counting the footer frame, so it can reach
	 * adapter.getCount() only when the end of the data is on screen.
	 */
	private int lastVisibleItem = 0;
	private String sourceId = null;
	/**
	 * Decides whether the tip text is shown and is also passed to every row's view holder.
	 */
	private boolean showTip = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitialized(false);
		this.context = this.getContext();
		// Registration comes before the fetch so the result of this first request can reach
		// socialCallback.
		SocialService.getInstance().addCallback(socialCallback);
		// The returned id is kept so only the answer to this request is accepted.
		requestId = SocialService.fetchBook(sourceId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.social_public_book_list_layout, null);
		initViews(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the rows from the stored lists when the fragment returns; adapter is still null
		// if onResume runs before the views are built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this the service no longer calls back into this fragment.
		SocialService.getInstance().removeCallback(socialCallback);
		socialCallback = null;
	}
	
	private void initViews(View root) {
		contentLayout = (LinearLayout) root.findViewById(R.id.content_layout);
		tipLayout = (LinearLayout) root.findViewById(R.id.tip_layout);
		TextView tipView = (TextView) root.findViewById(R.id.public_book_tip);
		if (showTip) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(Html.fromHtml(getString(R.string.public_book_tip)));
		}
		
		ListView listView = (ListView) root.findViewById(R.id.public_book_list);
		listView.setOnScrollListener(scrollListener);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the footer frame reports a position equal to adapter.getCount(), so
				// footer taps open nothing.
				if (position >= adapter.getCount()) {
					return;
				}
				BookInfo bookInfo = (BookInfo) adapter.getItem(position);
				Subscribe sub = bookInfo.toSubscribe();
				ActivityUtil.openSubscribe(context, sub);
				if (sub != null)
				{
					// The statistics point is logged only when toSubscribe produced a Subscribe.
					MAStatistic.trackPoint("d9-4", new String[] { sub.getId() });
				}
			}
			
		});
		
		// The footer content sits inside a FrameLayout, so making loadMoreView GONE removes its
		// space while the frame itself stays attached as the list footer.
		FrameLayout frame = new FrameLayout(context);
		loadMoreView = LayoutInflater.from(context).inflate(R.layout.social_action_list_load_more, null, false);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.foot_progress);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.foot_text);
		frame.addView(loadMoreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is added before setAdapter below, the order older Android ListView versions
        // require for footer views.
        listView.addFooterView(frame);
		setLoadMoreVisible(false);
		adapter = new PublicBookListAdapter(context);
		listView.setAdapter(adapter);
	}
	
	/**
	 * true hides the list and shows tipLayout; false does the reverse.
	 */
	private void showEmptyView(boolean isEmpty) {
		if (isEmpty) {
			contentLayout.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Showing the footer also restores the progress bar and the load-more text, undoing the state
	 * left by showNetworkError.
	 */
	private void setLoadMoreVisible(boolean visible) {
		if (visible) {
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreText.setText(R.string.action_list_load_more);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reuses the footer for the error: the progress bar is hidden and the text replaced; loading
	 * is not changed here.
	 */
	private void showNetworkError() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setText(R.string.social_no_network_tip);
	}
	
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 10 and 8 visible rows give 18; with 18 books, 18 >=
			// getCount() allows a page request once scrolling stops.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Request the next page once scrolling stops at the end of the list
			if (scrollState == SCROLL_STATE_IDLE && !loading &&
					lastVisibleItem >= adapter.getCount() && nextCursor != null &&
					!TextUtils.isEmpty(nextCursor)) {
				// With no network nothing is sent and the footer shows the error; loading stays
				// false, so the next idle scroll at the end tries again.
				if (PhoneUtil.isNetConnected(context)) {
					setLoadMoreVisible(true);
					loading = true;
					// Replacing requestId means any answer still pending for an earlier request is
					// dropped by socialCallback.
					requestId = SocialService.fetchBookDetail(nextCursor);
				} else {
					loading = false;
					showNetworkError();
				}
			}
		}
	    	
	};
	
	/**
	 * Not final because onDestroy sets it to null after unregistering it.
	 */
	private SocialCallback socialCallback = new SocialCallback() {

		@Override
		public void onUploadFailed(int requestId, boolean isAppend, int errorCode, String message) {
			// Failures of other requests sent through the shared service fall through without
			// touching this screen.
			if (requestId == PublicBookListFragment.this.requestId) {
				loading = false;
				setLoadMoreVisible(false);
				ToastUtils.showToast(context, R.string.public_book_get_content_faild);
				// Rows already loaded stay visible after a failure; the tip layout appears only
				// when nothing has been loaded.
				if (adapter.getCount() <= 0) {
					showEmptyView(true);
				} else {
					showEmptyView(false);
				}
			}
		}

		@Override
		public void onUploadResult(int requestId, boolean isAppend,
				AppUploadBookInfo uploadInfo) {
			if (requestId == PublicBookListFragment.this.requestId) {
				loading = false;
				setLoadMoreVisible(false);
				// A null result leaves the cursor and the current rows unchanged; only the
				// empty-view check below runs.
				if (uploadInfo != null) {
					nextCursor = uploadInfo.getNextCursor();
					// isAppend comes from the service and chooses between adding a page and
					// replacing the whole list.
					if (isAppend) {
						adapter.appendData(uploadInfo.getBookList(), uploadInfo.getRelateBookList());
					} else {
						adapter.setData(uploadInfo.getBookList(), uploadInfo.getRelateBookList());
					}
				}
				
				if (adapter.getCount() <= 0) {
					showEmptyView(true);
				} else {
					showEmptyView(false);
				}
			}
		}
		
	};
	
	/**
	 * Keeps books and relateInfos as parallel lists matched by index; getView reads relateInfos at
	 * each book position, so the relate list must be at least as long as the book list.
	 */
	public class PublicBookListAdapter extends BaseAdapter {
		private ArrayList<BookInfo> books;
		private ArrayList<BookRelateInfo> relateInfos;
		private Context context;
		
		public PublicBookListAdapter(Context context) {
			this.context = context;
			books = new ArrayList<BookInfo>();
			relateInfos = new ArrayList<BookRelateInfo>();
		}
		
		/**
		 * Clears both lists before filling them from the arrays; Collections.addAll throws
		 * NullPointerException for a null array.
		 */
		public void setData(BookInfo[] books, BookRelateInfo[] relateInfos) {
			this.books.clear();
			this.relateInfos.clear();
			Collections.addAll(this.books, books);
			Collections.addAll(this.relateInfos, relateInfos);
			notifyDataSetChanged();
		}
		
		/**
		 * Adds a page after the existing rows without clearing them.
		 */
		public void appendData(BookInfo[] books, BookRelateInfo[] relateInfos) {
			Collections.addAll(this.books, books);
			Collections.addAll(this.relateInfos, relateInfos);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return books != null ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PublicBookItemViewHolder holder;
			// A new row gets a fresh holder; a recycled row must carry its
			// PublicBookItemViewHolder as its tag for the cast below.
			if (convertView == null) {
				holder = new PublicBookItemViewHolder(context, showTip);
				convertView = holder.getRootView();
			} else {
				holder = (PublicBookItemViewHolder) convertView.getTag();
			}
			
			// A row whose relate info is null is bound as not in my space and not subscribed.
			BookRelateInfo relateInfo = relateInfos.get(position);
			if (relateInfo != null) {
				holder.bind(position, books.get(position), relateInfo.isInMySpace(), relateInfo.isSubscribed());
			} else {
				holder.bind(position, books.get(position), false, false);
			}
			
			return convertView;
		}
	}
}
