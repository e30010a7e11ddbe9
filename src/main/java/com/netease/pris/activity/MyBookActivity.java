/*
 * Shows the user's book list, titled with the count that launch passes in the intent. onCreate
 * reads that count, inflates the layout, and builds the adapter before initViews, because
 * initViews attaches the adapter to the list. initViews wraps the list with a hidden header and
 * footer. The listener objects are instance-field initializers that receive this activity.
 * cachedSubscribeState is shared by onCreate and loadBookState, and -1 marks it as not yet loaded.
 * unsubscribeAt turns an adapter row into a Subscribe for the current account and hands it to
 * SubscribeManager.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.atom.data.BookRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.SubscribeManager;
import com.netease.pris.SubscribeListener;
import com.netease.pris.common.SubscribeUtils;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookInfo;
import com.netease.service.account.AccountManager;

/**
 * Screen listing the user's books. It registers with SocialService and SubscribeManager in
 * onCreate, and onDestroy removes both listeners.
 */
public class MyBookActivity extends BaseActivity {

	/**
	 * Intent extra key: launch writes the count under it and onCreate reads it back.
	 */
	public static String BOOK_COUNT_EXTRA = "book_count";
	
	Context context;

	View titleBar;
	View backButton;

	View headerView;
	private View headerRefreshView;
	TextView headerTextView;

	View footerView;
	TextView footerTextView;

	View bottomBar;
	TextView bottomTextView;

	ListView listView;
	BookListAdapter adapter;

	BookRecord bookData;
	private int bookCount;

	int headerCount;
	int footerCount;

	int pageSize = 2;

	// -1 means the subscribe state has not been loaded yet
	int cachedSubscribeState = -1;

	/**
	 * Field initializers run before onCreate, so every listener below exists by the time initViews
	 * attaches it; each one receives this activity.
	 */
	View.OnClickListener backClickListener = new BackClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	View.OnClickListener headerClickListener = new HeaderClickListener(this);

	private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

	/**
	 * A count of 0 or less gives the plain title; a positive count is formatted into the title.
	 */
	public static void launch(Context context, int bookCount) {
		Intent intent = new Intent(context, MyBookActivity.class);
		intent.putExtra(BOOK_COUNT_EXTRA, bookCount);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setThemeEnabled(true);

		Intent intent = getIntent();
		// A missing extra reads as 0 and falls to the plain title; for example, a count of 12 is
		// passed to mybook_title_with_count as its argument.
		bookCount = intent.getIntExtra(BOOK_COUNT_EXTRA, 0);
		if (bookCount > 0) {
			setTitle(getString(R.string.mybook_title_with_count, bookCount));
		} else {
			setTitle(R.string.mybook_title);
		}

		setContentView(R.layout.my_book_list_activity);

		adapter = new BookListAdapter(this, this);

		initViews();

		// socialListener and subscribeListener are declared further down, but as field
		// initializers they are already assigned here.
		SocialService.getInstance().addCallback(socialListener);
		SubscribeManager.getInstance().addListener(subscribeListener);

		// Fills the cache from the service-wide state unless a value other than -1 is already
		// present; loadBookState then sees it as loaded.
		if (cachedSubscribeState == -1) {
			cachedSubscribeState = SocialService.getSubscribeState();
		}
	}

	@Override
	public void reload() {
		// The theme flag is set again before the base reload, matching what onCreate does before
		// inflating.
		setThemeEnabled(true);
		super.reload();
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		backButton = findViewById(R.id.backTriggle);
		backButton.setOnClickListener(backClickListener);

		bottomBar = findViewById(R.id.bottom_bar);
		bottomTextView = (TextView) bottomBar
				.findViewById(R.id.footer_textview);

		// Inflated with no parent so the list can own it as a header row.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.list_header, null);
		headerRefreshView = headerView.findViewById(R.id.header_indicator_layout);
		headerTextView = (TextView) headerView
				.findViewById(R.id.header_textview);
		headerRefreshView.setOnClickListener(headerClickListener);
		// Hidden at start, so the header and footer take list slots but show nothing until made
		// visible.
		headerView.setVisibility(View.GONE);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		footerTextView = (TextView) footerView
				.findViewById(R.id.footer_textview);
		footerView.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.message_list);
		// Both views are added as non-selectable header and footer, so they raise no item clicks and
		// adapter positions start one row down.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate so the singletons stop calling back into a
		// destroyed activity.
		SocialService.getInstance().removeCallback(socialListener);
		SubscribeManager.getInstance().removeListener(subscribeListener);
	}

	/**
	 * Asks for the per-book state only when nothing is cached and bookData is set; once any value
	 * other than -1 is stored, it is not fetched again.
	 */
	final void loadBookState() {
		if (cachedSubscribeState == -1 
				&& bookData != null) {
			cachedSubscribeState = SocialService.getSubscribeState(bookData.getId());
		}
	}


	SubscribeListener subscribeListener = new SubscribeListenerImpl(this);

	/**
	 * position goes straight to adapter.getBook, so it must be an adapter position, not a ListView
	 * position that counts the header row.
	 */
	public void unsubscribeAt(int position) {
		BookInfo book = adapter.getBook(position);
		Subscribe subscribe = buildSubscribe(book);
		SubscribeManager.getInstance().unsubscribe(subscribe);
	}

	/**
	 * The Subscribe is keyed by the signed-in account's user name and the book's id.
	 */
	public Subscribe buildSubscribe(BookInfo book) {
		return SubscribeUtils.createSubscribe(context, AccountManager
				.getInstance().getUserName(), book.getBookId());
	}

	SocialCallback socialListener = new SocialListenerImpl(this);
}
