/*
 * Shows the user's purchased books and baoyue packages in a single scrolling list that can load
 * more books, hide an entry, open a book or package, and add an item to the shelf. onCreate
 * registers a shelf listener, and onCreateView builds the views, registers the social callback and
 * asks for the first page. That first response fills both adapters and attaches three header views
 * (baoyue title, nested baoyue list, book title) to the book ListView. Scrolling to the end asks
 * for further pages, which are appended to the same MyAllBooks. Each pending id holds -1 when no
 * request of that kind is in flight, and callbacks drop responses whose receipt id does not match.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.dialog.HideButtonDialog;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class MyAllBookFragment extends HomeBaseFragment {
	
	/**
	 * Three mutually exclusive states toggled by the callbacks: waiting while a load runs, no-data
	 * after the first load fails (tapping it retries), and data once a page arrives.
	 */
	private View waitingView;
	private View noDataView;
	private View dataView;
	
	/**
	 * These views are inflated on their own and later added as header views of bookListView, so
	 * the baoyue section scrolls together with the book list.
	 */
	private View baoyueHeaderView;
	private TextView baoyueTitleView;
	private View baoyueLayout;
	private ListView baoyueListView;
	private View baoyueNoDataView;
	
	private View bookHeaderView;
	private TextView bookTitleView;
	private ListView bookListView;
	private View bookNoDataView;
	
	private FrameLayout rootLayout;
	private Context context;
	
	/**
	 * Holds the first-page response; later pages append into its book list and replace its next
	 * cursor. It stays null until the first page arrives, which loadNextPage relies on.
	 */
	private MyAllBooks myBooks;
	
	/**
	 * Counts shown in the section titles; a successful hide decrements them locally instead of
	 * reloading.
	 */
	private int paidBaoyueCount;
	private int paidBookCount;
	
	/**
	 * Number of header views added to bookListView in onAllBooksUpdated. Book list positions
	 * include these headers, so listeners subtract it to index the adapter, e.g. clicked position
	 * 5 maps to adapter item 2. It must match the addHeaderView calls.
	 */
	private final int headerCount = 3;
	
	private MyAllBookAdapter bookAdapter, baoyueAdapter;
	
	/**
	 * pendingRequestId covers both the first load and next-page loads, so a scroll while any load
	 * is pending sends nothing new.
	 */
	private int pendingRequestId = -1, pendingHideRequestId = -1;
	private int pendingBaoyueAddId = -1;
	/**
	 * Ids of the latest add-to-shelf requests; shelfCallBack matches incoming ids against them. A
	 * new add of the same kind overwrites the previous id.
	 */
	private String pendingBookId, pendingBaoyueId;
	private OpenBookTools openBookTools;
	/**
	 * Set by the baoyue add button just before addBaoyue, and read by onBaoyueAdded and
	 * onBaoyueAddFailed to set its checked state.
	 */
	private BookBaoYue selectedBaoyue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitialized(false);
		context = getContext();
		// Paired with the removal in onDestroy; registered here rather than in onCreateView so it
		// follows the fragment's whole lifetime.
		ModuleServiceManager.getInstance().getBookShelfService()
				.addShelfCallBackListener(shelfCallBack);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_book_activity_layout, null);
		rootLayout = (FrameLayout) view.findViewById(R.id.relativeLayout_main);
		// Not attached yet: onAllBooksUpdated calls setAdapter after adding the header views.
		bookAdapter = new MyAllBookAdapter(context, 1);
		initViews(view);
		SocialService.getInstance().addCallback(socialCallback);
		// If a request is still pending when the view is recreated, its receipt id is kept and no
		// second request is sent.
		if (pendingRequestId == -1) {
			pendingRequestId = SocialService.requestMyAllBooks();
		}
		// A previous instance is bound to the old rootLayout, so it is released before a new one
		// is made for the new layout.
		if (openBookTools != null) {
			openBookTools.release();
		}
		openBookTools = new OpenBookTools(context, rootLayout);
		return view;
	}
	
	private void initViews(View view) {
		waitingView = view.findViewById(R.id.my_book_waiting);
		noDataView = view.findViewById(R.id.my_book_no_data);
		noDataView.setOnClickListener(noDataClickListener);
		dataView = view.findViewById(R.id.my_book_data);
		
		// baoyue
		baoyueHeaderView = LayoutInflater.from(context).inflate(
				R.layout.my_book_header_baoyues_title, null);
		baoyueTitleView = (TextView) baoyueHeaderView
				.findViewById(R.id.my_all_book_baoyue);
		baoyueNoDataView = baoyueHeaderView
				.findViewById(R.id.my_book_list_baoyue_no_data);
		baoyueLayout = LayoutInflater.from(context).inflate(
				R.layout.my_book_activity_baoyue_layout, null);
		baoyueListView = (ListView) baoyueLayout
				.findViewById(R.id.my_book_list_baoyue_book);
		baoyueAdapter = new MyAllBookAdapter(context, 2);
		baoyueListView.setAdapter(baoyueAdapter);
		baoyueListView.setOnItemClickListener(baoyueItemClickListener);
		baoyueListView.setOnItemLongClickListener(baoyueItemLongClickListener);
		
		//book
		bookHeaderView = LayoutInflater.from(context).inflate(
				R.layout.my_book_header_buy_books_title, null);
		bookTitleView = (TextView) bookHeaderView
				.findViewById(R.id.my_all_book_book);
		bookNoDataView = bookHeaderView
				.findViewById(R.id.my_book_list_book_no_data);
		bookListView = (ListView) view
				.findViewById(R.id.my_book_list_buy_book);
		bookListView.setOnItemClickListener(bookItemClickListener);
		bookListView.setOnScrollListener(bookScrollListener);
		bookListView.setOnItemLongClickListener(bookItemLongClickListener);
	}
	
	/**
	 * type 1 means a book and type 2 a baoyue, the same codes onHideMyBookSuccess checks. position
	 * is already an adapter index (header offset removed for books). Nothing happens while a
	 * dialog is showing; button 0 confirms and calls requestHide, button 1 just closes.
	 */
	private void showHideDialog(final int type, final String id, final int position) {
		if (hideDialog == null || !hideDialog.isShowing()) {
			hideDialog = new HideButtonDialog(context);
			hideDialog.setButtonTexts(new int[] { R.string.my_all_book_hide_enter, R.string.my_all_book_hide_back });
			hideDialog.setOnClickItemListener(new HideButtonDialog.OnClickItemListener() {
				
				@Override
				public void onItemClick(int which) {
					// Clearing the field lets the next long press build a fresh dialog.
					hideDialog = null;
					switch (which) {
						case 0:
							requestHide(type, id, position);
							return;
						case 1:
							return;
					}
				}
			});
			hideDialog.show(rootLayout);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the callback so responses arriving after destruction do not touch released
		// views.
		SocialService.getInstance().removeCallback(socialCallback);
		if (hideDialog != null) {
			hideDialog.dismiss();
			hideDialog = null;
		}
		if (openBookTools != null) {
			openBookTools.release();
		}
		openBookTools = null;
		ModuleServiceManager.getInstance().getBookShelfService()
				.removeShelfCallBackListener(shelfCallBack);
	}
	
	private final View.OnClickListener noDataClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Retry is ignored while a load is pending; otherwise the no-data view is swapped for
			// the waiting view until the callback answers.
			if (pendingRequestId == -1) {
				pendingRequestId = SocialService.requestMyAllBooks();
				if (noDataView.getVisibility() == View.VISIBLE) {
					noDataView.setVisibility(View.GONE);
				}
				if (waitingView.getVisibility() == View.GONE) {
					waitingView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private final AdapterView.OnItemClickListener bookItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 to 2 are the non-selectable header views.
			if (position >= headerCount) {
				final BookInfo item = (BookInfo) bookAdapter.getItem(position - headerCount);
				// Nothing opens when openBookTools is gone or the item has no subscribe form, but
				// the event is still logged.
				if (openBookTools != null && item.toSubscribe() != null) {
					openBookTools.openBook(item.toSubscribe().getId(), item.toSubscribe().isAudioBook(), 2);
				}
				MAStatistic.logEvent("d9-3", new String[] { item.getId() });
			}
		}
	};
	
	private final AdapterView.OnItemClickListener baoyueItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The nested baoyue list has no headers, so position indexes the adapter directly.
			BookBaoYue item = (BookBaoYue) baoyueAdapter.getItem(position);
			if (!TextUtils.isEmpty(item.baoyueId)) {
				BaoyuePackageDetailActivity.open(context, item.baoyueId);
				MAStatistic.logEvent("d9-2", new String[] {});
			}
		}
	};
	
	private final AdapterView.OnItemLongClickListener bookItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= headerCount) {
				final BookInfo item = (BookInfo) bookAdapter.getItem(position - headerCount);
				if (!TextUtils.isEmpty(item.getId())) {
					showHideDialog(1, item.getId(), position - headerCount);
				}
			}
			// Returning true consumes the long press so no item click follows it.
			return true;
		}
	};
	
	private final AdapterView.OnItemLongClickListener baoyueItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookBaoYue item = (BookBaoYue) baoyueAdapter.getItem(position);
			if (!TextUtils.isEmpty(item.baoyueId)) {
				showHideDialog(2, item.baoyueId, position);
			}
			return true;
		}
	};
	
	private final AbsListView.OnScrollListener bookScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row, headers included, is visible, e.g. first 8 plus 5 visible
			// equals 13 total. It repeats on every scroll callback at the bottom; loadNextPage's
			// pending check drops the repeats. totalItemCount is 0 before the adapter is set.
			if (totalItemCount > 0) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					loadNextPage();
				}
			}
		}
		
	};
	
	private final SocialCallback socialCallback = new SocialCallback() {
		
		@Override
		public void onAllBooksUpdated(int receiptId, MyAllBooks books) {
			// Responses for other requests, or arriving after the pending id was reset, are
			// ignored.
			if (pendingRequestId == receiptId) {
				pendingRequestId = -1;
				if (waitingView.getVisibility() == View.VISIBLE) {
					waitingView.setVisibility(View.GONE);
				}
				// A first page replaces myBooks and builds the headers; a load-more page appends
				// books and advances the next cursor, leaving the baoyue list as it was.
				if (!books.isLoadMore()) {
					myBooks = books;
					if (noDataView.getVisibility() == View.VISIBLE) {
						noDataView.setVisibility(View.GONE);
					}
					if (dataView.getVisibility() == View.GONE) {
						dataView.setVisibility(View.VISIBLE);
					}
					paidBaoyueCount = myBooks.getPaidBaoYues();
					baoyueTitleView.setText(getString(R.string.my_book_baoyue_list_title) + getString(R.string.my_book_list_title_count, paidBaoyueCount));
					paidBookCount = myBooks.getPaidBooks();
					bookTitleView.setText(getString(R.string.my_book_list_title) + getString(R.string.my_book_list_title_count, paidBookCount));
					hideBaoyueEmpty();
					hideBookEmpty();
					
					bookAdapter.setData(myBooks);
					baoyueAdapter.setData(myBooks);
					
					// Order is baoyue title, baoyue list, book title, giving the three headers
					// headerCount assumes; they are added before setAdapter.
					bookListView.addHeaderView(baoyueHeaderView, null, false);
					bookListView.addHeaderView(baoyueLayout, null, false);
					bookListView.addHeaderView(bookHeaderView, null, false);
					bookListView.setAdapter(bookAdapter);
					
					// The baoyue ListView sits inside another ListView, so its height is sized
					// from its rows to show them all; redone after a baoyue is removed.
					Util.setListViewHeightByChildren(baoyueListView);
				} else {
					myBooks.getBooks().addAll(books.getBooks());
					myBooks.setNext(books.getNext());
					bookAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onAllBooksFailed(int receiptId, int code, String reason) {
			if (pendingRequestId == receiptId) {
				pendingRequestId = -1;
				// The no-data view appears only when the waiting view was up, i.e. the first load
				// failed. A failed next page leaves the list unchanged and the next scroll to the
				// bottom retries.
				if (waitingView.getVisibility() == View.VISIBLE) {
					waitingView.setVisibility(View.GONE);
					if (noDataView.getVisibility() == View.GONE) {
						noDataView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onHideMyBookSuccess(int receiptId, int position, int type) {
			if (pendingHideRequestId != receiptId) {
				return;
			}
			pendingHideRequestId = -1;
			if (type == 1) {
				// position is the adapter index given to hideMyBook and returned by the service,
				// so removal is by index in the shared list.
				myBooks.getBooks().remove(position);
				bookAdapter.notifyDataSetChanged();
				paidBookCount --;
				bookTitleView.setText(getString(R.string.my_book_list_title) + getString(R.string.my_book_list_title_count, paidBookCount));
				hideBookEmpty();
				ToastUtils.showToast(context, R.string.my_all_book_hide_success);
			} else if (type == 2) {
				myBooks.getBaoyues().remove(position);
				baoyueAdapter.notifyDataSetChanged();
				paidBaoyueCount --;
				baoyueTitleView.setText(getString(R.string.my_book_baoyue_list_title) + getString(R.string.my_book_list_title_count, paidBaoyueCount));
				hideBaoyueEmpty();
				Util.setListViewHeightByChildren(baoyueListView);
				ToastUtils.showToast(context, R.string.my_all_book_hide_success);
			}
		}

		@Override
		public void onHideMyBookFailed(int receiptId, int code, String reason) {
			// The receipt id is not compared here, so any failure clears the pending hide and
			// shows the no-network toast.
			pendingHideRequestId = -1;
			ToastUtils.showToast(context, R.string.my_all_book_hide_no_net);
		}
		
	};
	
	AddShelfBookCallBack shelfCallBack = new AddShelfBookCallBack() {
		
		@Override
		public void onShelfAddSuccess(List<String> listBookIds) {
			// A book match runs onBookAdded and returns at once, so for ids [b, y] with
			// pendingBookId b and pendingBaoyueId y, y is not handled in that call.
			if (listBookIds == null || listBookIds.isEmpty()) {
				return;
			}
			for (String bookId : listBookIds) {
				if (!TextUtils.isEmpty(pendingBookId) && pendingBookId.equals(bookId)) {
					onBookAdded();
					pendingBookId = null;
					return;
				}
				if (!TextUtils.isEmpty(pendingBaoyueId) && pendingBaoyueId.equals(bookId)) {
					onBaoyueAdded();
					pendingBaoyueId = null;
				}
			}
		}
		
		@Override
		public void onShelfAddFailed(List<String> listBookIds) {
			// Mirrors onShelfAddSuccess, with the same early return after a book match.
			if (listBookIds == null || listBookIds.isEmpty()) {
				return;
			}
			for (String bookId : listBookIds) {
				if (!TextUtils.isEmpty(pendingBookId) && pendingBookId.equals(bookId)) {
					onBookAddFailed();
					pendingBookId = null;
					return;
				}
				if (!TextUtils.isEmpty(pendingBaoyueId) && pendingBaoyueId.equals(bookId)) {
					onBaoyueAddFailed();
					pendingBaoyueId = null;
				}
			}
		}
	};
	
	private void loadNextPage() {
		// Needs the first page loaded and no load pending; the cursor comes from the last
		// response's next value.
		if (pendingRequestId == -1 && myBooks != null) {
			pendingRequestId = SocialService.requestMoreMyAllBooks(myBooks.getNext());
		}
	}
	
	private void addBook(String bookId) {
		// The id is recorded before the request so the shelf callback can match it even if it
		// fires during addShelfBook.
		pendingBookId = bookId;
		ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookId);
	}
	
	private void addBaoyue(String baoyueId) {
		pendingBaoyueId = baoyueId;
		ModuleServiceManager.getInstance().getBookShelfService().addShelfBaoyue(baoyueId);
	}
	
	/**
	 * adapterType 1 lists data's books and 2 lists its baoyues. Both adapters are given the same
	 * MyAllBooks, so appends and removals on myBooks show after notifyDataSetChanged.
	 */
	public class MyAllBookAdapter extends BaseAdapter {
		
		private final int adapterType;
		private MyAllBooks data;
		private final Context context;
		
		public MyAllBookAdapter(Context context, int type) {
			this.context = context;
			adapterType = type;
		}
		
		@Override
		public int getCount() {
			// With no data yet the count is 0, so both lists start empty.
			int result = 0;
			if (adapterType == 1) {
				if (data != null) {
					result = data.getBooks().size();
				}
			} else if (adapterType == 2) {
				if (data != null) {
					result = data.getBaoyues().size();
				}
			}
			return result;
		}
		
		@Override
		public Object getItem(int position) {
			Object result = null;
			if (adapterType == 1) {
				if (data != null) {
					result = data.getBooks().get(position);
				}
			} else if (adapterType == 2) {
				if (data != null) {
					result = data.getBaoyues().get(position);
				}
			}
			return result;
		}
		
		@Override
		public long getItemId(int position) {
			// Ids are unused; listeners look items up through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so every field is set on each bind: the cover is reset to the
			// placeholder before the async load and the add button's visibility is set either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.my_book_list_item_layout, null);
				holder = new ViewHolder();
				holder.cover = (UrlImageView) convertView.findViewById(R.id.my_book_item_cover);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.my_book_item_play);
				holder.title = (TextView) convertView.findViewById(R.id.my_book_item_title);
				holder.author = (TextView) convertView.findViewById(R.id.my_book_item_author);
				holder.time = (TextView) convertView.findViewById(R.id.my_book_item_time);
				holder.addButton = (TextView) convertView.findViewById(R.id.my_book_item_add_sub);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (adapterType == 1) {
				final BookInfo book = (BookInfo) getItem(position);
				holder.cover.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.loading_book));
				holder.cover.setImageNeedBackground(true);
				ImageUtilNew.loadImage(context, holder.cover, book.getCoverUrl(), R.drawable.loading_book);
				holder.playIcon.setVisibility(book.isSpecialType() ? View.VISIBLE : View.GONE);
				holder.title.setText(book.getTitle());
				holder.author.setText(book.getAuthor());
				String time = book.getFirstPayTime() > 0 ? TimeUtil.formatTimestamp(context, book.getFirstPayTime()) : "";
				holder.time.setText(time);
				// Hidden when the book is already on the shelf; onBookAdded's notifyDataSetChanged
				// rebinds rows so this check runs again.
				if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(book.getId())) {
					holder.addButton.setVisibility(View.GONE);
				} else {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!PhoneUtil.isNetConnected(context)) {
								ToastUtils.showToast(context, R.string.my_book_list_item_add_no_net);
							} else {
								// Sends the add only when online; otherwise a toast explains why
								// nothing happens.
								addBook(book.getId());
							}
						}
					});
				}
			} else if (adapterType == 2) {
				final BookBaoYue baoyue = (BookBaoYue) getItem(position);
				holder.cover.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.loading_book));
				holder.cover.setImageNeedBackground(true);
				ImageUtilNew.loadImage(context, holder.cover, baoyue.getCover(), R.drawable.loading_book);
				if (holder.playIcon != null) {
					holder.playIcon.setVisibility(View.GONE);
				}
				holder.title.setText(baoyue.getTitle());
				if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(baoyue.baoyueId)) {
					holder.addButton.setVisibility(View.GONE);
				} else {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!PhoneUtil.isNetConnected(context)) {
								ToastUtils.showToast(context, R.string.my_book_list_item_add_no_net);
							} else if (pendingBaoyueAddId == -1) {
								// selectedBaoyue is stored first because the shelf callback
								// reports only ids.
								selectedBaoyue = baoyue;
								addBaoyue(baoyue.baoyueId);
							}
						}
					});
				}
				// The author line shows the formatted expiry, or the no-expiry string when expires
				// is not positive. The time line shows the first-pay time when positive, otherwise
				// the same text as the author line.
				String time = "";
				long expireTime = baoyue.getExpires();
				long buyTime = baoyue.getFirstPay();
				if (expireTime > 0) {
					String expireText = "" + TimeUtil.formatDateMinute(expireTime);
					time = getString(R.string.my_all_book_baoyue_expire_time, expireText);
				} else {
					time = getString(R.string.my_all_book_baoyue_expire);
				}
				holder.author.setText(time);
				time = buyTime > 0 ? TimeUtil.formatTimestamp(context, buyTime) : time;
				holder.time.setText(time);
			}
			return convertView;
		}
		
		/**
		 * Replaces the source and redraws; calling it with null makes the adapter report zero
		 * rows.
		 */
		public void setData(MyAllBooks books) {
			this.data = books;
			this.notifyDataSetChanged();
		}
		
		private class ViewHolder {
			UrlImageView cover;
			ImageView playIcon;
			TextView title, author, time, addButton;
		}
	}
	
	public void onBookAdded() {
		ToastUtils.showToast(context, R.string.my_book_list_item_add_success);
		bookAdapter.notifyDataSetChanged();
	}
	
	public void onBookAddFailed() {
		ToastUtils.showToast(context, R.string.my_book_list_item_add_no_net);
	}
	
	/**
	 * Relies on selectedBaoyue set by the add button before the request.
	 */
	public void onBaoyueAdded() {
		selectedBaoyue.setChecked(true);
		ToastUtils.showToast(context, R.string.my_book_list_item_add_success);
		baoyueAdapter.notifyDataSetChanged();
	}
	
	public void onBaoyueAddFailed() {
		// Unchecks the same item and shows the no-network toast.
		selectedBaoyue.setChecked(false);
		ToastUtils.showToast(context, R.string.my_book_list_item_add_no_net);
	}
	
	/**
	 * Hides the empty hint inside the header regardless of the current count.
	 */
	private void hideBaoyueEmpty() {
		baoyueNoDataView.setVisibility(View.GONE);
	}
	
	private void hideBookEmpty() {
		bookNoDataView.setVisibility(View.GONE);
	}
	
	/**
	 * Only one hide runs at a time; a confirm while another is pending is dropped.
	 */
	private void requestHide(int type, String id, int position) {
		if (pendingHideRequestId == -1) {
			pendingHideRequestId = SocialService.hideMyBook(type, id, position);
		}
	}
	
	/**
	 * The dialog currently shown, or null when none; onDestroy dismisses it.
	 */
	private HideButtonDialog hideDialog;
}
