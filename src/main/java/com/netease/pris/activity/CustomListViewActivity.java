/*
 * Hosts one tab's search screen: the user types a keyword, it runs a search task through
 * TaskManager, and the results fill a paged list where entries can be added or removed. Each task
 * id returned by runTask is kept in taskIds, and the shared AccountObserver callbacks act only on
 * ids found and removed there. Paging is driven by nextPage, which updateNextPage sets from each
 * result and which scrolling to the bottom consumes through loadMore. For microblog types the
 * input stays disabled until an account binding exists; a ContentObserver on the bindings cursor
 * re-enables it once one appears.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.common.config.AppSettings;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.image.ImageCache;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.activity.adapter.ResultAdapter;
import com.netease.pris.activity.adapter.SuggestionAdapter;
import com.netease.pris.atom.ArticleType;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.db.MblogDatabase;
import com.netease.pris.protocol.PRISDocument;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class CustomListViewActivity extends ActivityEx implements SearchInputHost {

	public static String searchHrefExtra = "searchhref" ;
	public static String customTypeExtra = "customtype" ; 
	public static String customTitleExtra = "customtitle" ;
	
	/**
	 * Compiled once and shared by all instances.
	 */
	static Pattern digitsPattern = Pattern.compile("^\\d+$");
	
	/**
	 * Same list instance handed to the ResultAdapter in setupAdapters, so clearing it here also
	 * empties what the adapter was given.
	 */
	private LinkedList items = null ;
	/**
	 * Ids of tasks this screen started and whose callback has not arrived yet; duplicates are not
	 * expected because each comes from a new TaskManager call.
	 */
	LinkedList taskIds = null ;
	
	private int cacheId = 0 ;
	private int lastTaskId = 0 ;
	/**
	 * Link to the next result page; null means there is no further page, which stops loadMore.
	 */
	private String nextPage = null ;
	
	private String searchHref = null ;
	
	String customTitle = null ;
	/**
	 * Set by loadMore and cleared when a search or next-page result arrives, so only one page
	 * request is in flight at a time.
	 */
	boolean loadingMore = false ;

	Context context = null ;
	
	ResultAdapter resultAdapter = null ;

	ListView listView = null ;
	//搜索中、加载更多显示的footerView
	View footerView = null ;
	private LinearLayout footProgressLayout;
	private ProgressBar footProgress;
	private TextView footText;
	

	ArticleType customType ;
	
	InputMethodManager inputMethodManager = null ;
	private SuggestionAdapter suggestionAdapter = null ;
	
	//搜索关键字变量
	String keyword = null ;

	//搜索框
	AutoCompleteTextView searchInput ;
	//搜索框中的清除按钮以及搜索按钮
	ImageView searchDeleteButton, searchGoButton ;
	
	Cursor cursor = null ;
	private ContentObserver cursorObserver ;
	
	/**
	 * Keeps the clear button and the go button in step with the input text; setEnabled and
	 * setClickable are always changed together.
	 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			String searchContent = s.toString();
			// Empty input hides the clear button and disables searching.
			if (TextUtils.isEmpty(searchContent)) {
				if (searchDeleteButton.getVisibility() != View.INVISIBLE) {
					searchDeleteButton.setVisibility(View.INVISIBLE);
				}
				if (searchGoButton.isEnabled()) {
					searchGoButton.setEnabled(false);
					searchGoButton.setClickable(false);
				}
			} else {
				if (searchDeleteButton.getVisibility() != View.VISIBLE) {
					searchDeleteButton.setVisibility(View.VISIBLE);
				}
				if (customType == ArticleType.QQZone) {
					boolean match = true ;
					// For QQZone tabs whose title contains the given substring, only 5 or 6
					// characters enable searching: "12345" enables it, "1234" disables it; other
					// QQZone titles accept any non-empty text.
					if( customTitle != null && customTitle.contains("相册")){
						match = searchContent.length() == 5 || searchContent.length() == 6 ;
					}
					if( match ){
						if (!searchGoButton.isEnabled()) {
							searchGoButton.setEnabled(true);
							searchGoButton.setClickable(true);
						}
					} else {
						if (searchGoButton.isEnabled()) {
							searchGoButton.setEnabled(false);
							searchGoButton.setClickable(false);
						}
					}
				} else {
					if( !searchGoButton.isEnabled()){
						searchGoButton.setEnabled(true);
						searchGoButton.setClickable(true);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.custom_search_delete:
				searchInput.setText("");
				break;
			case R.id.custom_search_go:
				// Trimmed before checking, so input of only spaces counts as empty and shows the
				// prompt instead of searching.
				keyword = searchInput.getText().toString();
				if( keyword != null ){
					keyword = keyword.trim() ;
				}
				if (keyword == null || keyword.length() == 0) {
					ToastUtils.showText(CustomListViewActivity.this, " 请输入关键字 ");
				} else {
					searchAndLoad(keyword);
				}
				break;
			case R.id.custom_interest_add:
				Object tag = view.getTag();
				// The tag is the row's ItemViewHolder, and its position tells the adapter which
				// row is in progress; the add view is swapped for a spinner until onInsertInterest
				// reports back.
				if( tag instanceof ItemViewHolder ){
					ItemViewHolder viewHolder = (ItemViewHolder)tag ;
					if( viewHolder.item != null ){								
						ATOMEntry atomItem = viewHolder.item.getEntry() ;
						if ( atomItem != null ) {
							resultAdapter.setSynClickedItem(viewHolder.position);
							viewHolder.adding.setVisibility(View.VISIBLE);
							viewHolder.add.setVisibility(View.GONE);
							runTask(309, atomItem, null, null);
							showTabProgress();
						}
					}
				}
				break;
			case R.id.custom_interest_delete:
				Object tag1 = view.getTag();
				if( tag1 instanceof ItemViewHolder ){
					ItemViewHolder viewHolder = (ItemViewHolder)tag1 ;
					if( viewHolder.item != null ){
						// Removal uses the stored database entry rather than the search result
						// entry; rows without one do nothing.
						ATOMEntry dbItem = viewHolder.item.getDbItem();
						if (dbItem != null) {
							runTask(303, dbItem, null, null);
							resultAdapter.setSynClickedItem(viewHolder.position);
							viewHolder.remove.setVisibility(View.GONE);
							viewHolder.removing.setVisibility(View.VISIBLE);
							showTabProgress();
						}	
					}
				}
				break;
			// The tip text is shown only when a microblog account is not bound, so tapping it
			// opens the binding screen.
			case R.id.search_text_tishi:
				bindMblogAccount();
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == listView) {
				// List positions include header rows, so they are shifted into adapter indexes:
				// with one header, position 3 reads adapter item 2; taps on headers are ignored.
				int headCount = listView.getHeaderViewsCount();
				if (position < headCount) {
					return;
				}
				ATOMEntry cItem = resultAdapter.getItem(position - headCount);
				if( cItem != null ){
					if( resultAdapter.isPicture(position - headCount)  ){
						//若为图片则打开图片浏览器
						BrowserActivity.startBrowser(CustomListViewActivity.this, cItem.getAlternate(), 0, 40);
					} else {
						String alternate = cItem.getAlternate();	
						if( alternate != null ){
							BrowserActivity.startBrowser(CustomListViewActivity.this, alternate, 0, 40);
						}
					}
				}
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Every scroll callback resumes image loading; onScrollStateChanged pauses it again
			// only while the list is flinging.
			resultAdapter.setPauseImageLoad(false);
			// Reaching the last row pages only while a keyword is set. loadMore also requires a
			// non-null nextPage and no request in flight.
			if (totalItemCount == firstVisibleItem + visibleItemCount
					&& !TextUtils.isEmpty(keyword)) {		
				loadMore();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			resultAdapter.setPauseImageLoad(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		}
	};
	
	// 303 remove, 304 load, 309 add, 1100 search, 1105 next search page
	final void runTask(int taskId, ATOMEntry item, String params1, String params2) {
		// Each branch stores the id TaskManager returns; an unknown id returns early so nothing is
		// recorded.
		switch (taskId) {
		case 303:
			lastTaskId = TaskManager.getInstance().removeItem(item);
			break;
		case 1105:
			lastTaskId = TaskManager.getInstance().searchNext(params1, params2, customType);
			break;
		case 1100:
			lastTaskId = TaskManager.getInstance().search(params1, params2, customType);
			break;
		case 309:
			lastTaskId = TaskManager.getInstance().addItem(item);
			break;
		case 304:
			lastTaskId = TaskManager.getInstance().loadItem(params1);
			break;
		default:
			return;
		}

		// Recorded so the observer callbacks can tell this screen's tasks from those of other
		// screens sharing TaskManager.
		taskIds.add(new Integer(lastTaskId));
	}

	AccountObserver taskListener = new AccountObserver() {
		@Override
		public void onSearch(int taskId, PRISDocument result) {
			// remove returns false for ids this screen did not start, so results meant for other
			// tabs are ignored.
			if (taskIds.remove(new Integer(taskId))) {
				hideTabProgress();
				if (result != null && result.entries != null) {
					setFooterLoading(false);
					// Must run before the empty check below, which reads the updated nextPage.
					updateNextPage(result);
					// An empty page with no further link means no results at all; the list data is
					// cleared and the input emptied.
					if(  result.entries.size() == 0 && TextUtils.isEmpty(nextPage)){//搜索无结果的时候
						items.clear();
						ToastUtils.showText(CustomListViewActivity.this, getString(R.string.search_noresult,customTitle));
						searchInput.setText("");//清空输入框
					} else {
						showResult(result, false);	
					}
					loadingMore = false ;
					// Without a next page the loading footer is dropped; loadMore adds it back
					// when another page is requested.
					if( TextUtils.isEmpty(nextPage)){
						listView.removeFooterView(footerView);
					}
				}
			}
		}
		@Override
		public void onSearchNext(int taskId, PRISDocument result) {
			if (taskIds.remove(new Integer(taskId))) {
				hideTabProgress();
				if (result != null && result.entries != null) {
					setFooterLoading(false);
					updateNextPage(result);
					showResult(result, true);	
					loadingMore = false ;
					if( TextUtils.isEmpty(nextPage)){
						listView.removeFooterView(footerView);
					}
				}
			}
		}
		@Override
		public void onInsertInterest(int taskId, PRISDocument result) {
			if (taskIds.remove(new Integer(taskId))) {
				hideTabProgress();
				if (result == null) {
					ToastUtils.showText(CustomListViewActivity.this, "加入失败");
				} else if (result.mLastError == PRISDocument.SUCCESS) {
					ToastUtils.showText(CustomListViewActivity.this, "添加成功");
					// userData is read as the row position whose add was pending; the adapter then
					// marks it added, or on failure restores it.
					Integer position = (Integer) result.userData;
					if (position != null) {
						resultAdapter.setItemAdd(position.intValue());
					}
				} else {
					ToastUtils.showText(CustomListViewActivity.this, "加入失败");
					Integer position = (Integer) result.userData;
					if (position != null) {
						resultAdapter.cancelItemAdd(position.intValue());
					}
				}				
			}
		}
		@Override
		public void onDeleteInterest(int taskId, PRISDocument result) {
			if (taskIds.remove(new Integer(taskId))) {
				hideTabProgress();
				if (result == null) {
					ToastUtils.showText(CustomListViewActivity.this, "删除失败");
				} else if (result.mLastError == PRISDocument.SUCCESS) {
					ToastUtils.showText(CustomListViewActivity.this, "删除成功");
					// Same position handling as adding, but for removal.
					Integer position = (Integer) result.userData;
					if (position != null) {
						resultAdapter.setItemRemove(position.intValue());
					}
				} else {
					ToastUtils.showText(CustomListViewActivity.this, "删除失败");
					Integer position = (Integer) result.userData;
					if (position != null) {
						resultAdapter.cancelItemRemove(position.intValue());
					}
				}
				
			}			
		}
	};

	private void updateNextPage(PRISDocument result) {
		try {
			// nextPage is reset first, so a result without a next link ends paging. A next link
			// equal to the previous one also ends it: previous "p2" and new "p2" leave nextPage
			// null, which keeps the same page from being requested in a loop.
			String cNextPage = nextPage ;
			nextPage = null ;
			if( result.feedMetadata != null ){
				String hResNext = result.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
				if(!TextUtils.isEmpty(hResNext)){
					if( hResNext.equals(cNextPage)){
						nextPage = null ;
					} else {
						nextPage = hResNext ;
					}
				} 
			}	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void showResult(PRISDocument result, boolean more) {
		try {
			// A first page replaces the adapter contents and updates the header text, rendered as
			// HTML; later pages only append.
			if( !more ){
				resultAdapter.clear();
				resultAdapter.addItems(result.entries);
				String textFormat = result.entries.size() == 0 ? getString(R.string.search_noresult, keyword) : getString(R.string.custom_search_result, keyword);

				if (resultInfoView != null) {
					resultInfoView.setText(Html.fromHtml(textFormat));
					resultInfoView.setVisibility(View.VISIBLE);
					// Once results are shown the QQ tip area is hidden.
					qqTipLayout.setVisibility(View.GONE);
				}
			} else {
				resultAdapter.addItems(result.entries);
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	// 1 = NetEase microblog, 3 = Sina microblog
	private boolean isAccountBound(ArticleType articleType) {
		boolean isAccountBound = false ;
		// Types other than the two microblog types always count as unbound.
		switch(articleType){
		case NetEaseMblog:
			// Both checks use the current user's id, so a binding made under another user does not
			// count.
			isAccountBound = MblogDatabase.hasBinding(context, AppSettings.getUser().getUserId(), 1);
			break;
		case SinaMblog:
			isAccountBound = MblogDatabase.hasBinding(context, AppSettings.getUser().getUserId(), 3);
			break;
		}
		return isAccountBound ;
	}
		
	public static Intent createIntent(Context context) {
		return new Intent(context, CustomListViewActivity.class);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Views must exist before the helpers below run; findViews, then setupAdapters (needs
		// listView), then bindListeners (disables the input), then updateInputForType (enables it
		// per type).
		setContentView(R.layout.ui_custom_list);
		context = this ;	
		// Registered before any task is started so no callback is missed; removed in onDestroy.
		TaskManager.getInstance().addObserver(taskListener);
		
		items = new LinkedList();
		taskIds = new LinkedList();
		
		cacheId = AppSettings.newCacheId();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		Intent intent = getIntent();
		if( intent != null ){
			searchHref = intent.getStringExtra(searchHrefExtra);
			// A missing extra leaves customType null, which updateInputForType and
			// bindMblogAccount switch on.
			customType = (ArticleType)intent.getSerializableExtra(customTypeExtra);
			customTitle = intent.getStringExtra(customTitleExtra);
		}
		
		findViews();
		setupAdapters();
		bindListeners();
		initSearch();
		updateInputForType();
	}

	//QQ提示文字
	LinearLayout qqTipLayout ;
	private TextView qqTipText1 ;
	TextView qqTipText2 ;
	private LinearLayout searchTipLayout ;
	private TextView searchTipText ;
	TextView resultInfoView ;
	
	private void findViews() {
		listView = (ListView) findViewById(R.id.custom_list);
		footerView = LayoutInflater.from(this).inflate(R.layout.foot_loading, null);
		// The footer is added before setupAdapters sets the adapter, which older ListView versions
		// require for footers to show.
		listView.addFooterView(footerView);
		footProgressLayout = (LinearLayout) footerView.findViewById(R.id.foot_linear_progress);
		footProgress = (ProgressBar) footerView.findViewById(R.id.foot_progress);
		footText = (TextView) footerView.findViewById(R.id.foot_text);
		resultInfoView = (TextView) findViewById(R.id.id_resultinfo);
		searchInput = (AutoCompleteTextView) findViewById(R.id.custom_search_content);
		searchDeleteButton = (ImageView) findViewById(R.id.custom_search_delete);
		searchGoButton = (ImageView) findViewById(R.id.custom_search_go);
		searchTipLayout = (LinearLayout)findViewById(R.id.search_linear_tishi);
		searchTipText = (TextView)findViewById(R.id.search_text_tishi);
		qqTipLayout = (LinearLayout) findViewById(R.id.qq_tishi);
		qqTipText1 = (TextView) findViewById(R.id.qq_tishi_text1);
		qqTipText2 = (TextView) findViewById(R.id.qq_tishi_text2);		
	}
	
	private void setupAdapters() {
		try {
			resultAdapter = new ResultAdapter(context);
			resultAdapter.setItems(items);
			resultAdapter.setCacheId(cacheId);
			listView.setAdapter(resultAdapter);
			
			suggestionAdapter = new SuggestionAdapter(context);

			// Cursor over the account bindings; its observer calls refreshCursor when a binding is
			// added, so the input can unlock without reopening the screen.
			cursor = MblogDatabase.queryBindings(this);
			cursorObserver = new CursorObserver(this, new Handler());
			cursor.registerContentObserver(cursorObserver);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void bindListeners() {
		try {
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnScrollListener(scrollListener);
			resultAdapter.setClickListener(clickListener);

			searchInput.addTextChangedListener(textWatcher);
			searchInput.setAdapter(suggestionAdapter);
			// Input starts disabled; updateInputForType decides whether it becomes usable.
			searchInput.setEnabled(false);

			searchTipText.setOnClickListener(clickListener);
			searchDeleteButton.setOnClickListener(clickListener);
			searchGoButton.setOnClickListener(clickListener);
			searchGoButton.setClickable(false);
			searchGoButton.setEnabled(false);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void updateInputForType() {
		try {
			// A null customType makes this switch throw NullPointerException, which the catch
			// absorbs, leaving the input disabled as bindListeners set it.
			switch (customType) {
			case QQZone:
				searchInput.setEnabled(true);
				searchInput.setHint(R.string.custom_type_qq_hint);
				searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				// QQZone search uses number input and needs no account, so the binding tip stays
				// hidden.
				searchTipLayout.setVisibility(View.GONE);
				break;
			case NetEaseMblog:
				// Without a bound account the input is disabled and cleared, and the tip invites
				// binding through search_text_tishi.
				if (!isAccountBound(ArticleType.NetEaseMblog)) {
					searchTipLayout.setVisibility(View.VISIBLE);
					searchTipText.setText(R.string.custom_type_netease_tishi);
					searchInput.setEnabled(false);
					searchInput.setHint("");
					searchInput.setText("");
				} else {
					searchTipLayout.setVisibility(View.GONE);
					searchInput.setEnabled(true);
					searchInput.setHint(R.string.custom_type_netease_hint);
					searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				break;
			case SinaMblog:
				if (!isAccountBound(ArticleType.SinaMblog)) {
					searchTipLayout.setVisibility(View.VISIBLE);
					searchTipText.setText(R.string.custom_type_sina_tishi);
					searchInput.setEnabled(false);
					searchInput.setHint("");
					searchInput.setText("");
				} else {
					searchTipLayout.setVisibility(View.GONE);
					searchInput.setEnabled(true);
					searchInput.setHint(R.string.custom_type_sina_hint);
					searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				break;
			case RSS:
				searchInput.setEnabled(true);
				searchInput.setHint(R.string.custom_type_rss_hint);
				searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
				searchTipLayout.setVisibility(View.GONE);
				break;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	final void bindMblogAccount() {
		// Passes the same binding type values used by isAccountBound; other types do nothing.
		switch (customType) {
		case NetEaseMblog:
			MBlogBindActivity.start(context, 1);
			break;
		case SinaMblog:
			MBlogBindActivity.start(context, 3);
			break;
		}
	}
	
	/**
	 * Stored as the tag of a row's buttons so clickListener can find the row's entry, its position
	 * and its add/remove views.
	 */
	static class ItemViewHolder {
		ImageView icon;
		TextView newTips ;
		TextView name;
		TextView info;
		TextView info1;
		View add;
		ProgressBar adding;
		View remove;
		ProgressBar removing;
		LinearLayout sublayout;

		ResultItem item;
		int position ;
	}
	
	final void loadMore() {
		// Skips when a page request is already running or there is no next page.
		if (!loadingMore && nextPage != null) {
			loadingMore = true;
			runTask(1105, null, nextPage, keyword);
			// The footer may have been removed when an earlier result had no next page.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			showTabProgress();
			setFooterLoading(true);
		}
	}

	private void setFooterLoading(boolean isLoading) {
		if (isLoading) {
			footProgressLayout.setVisibility(View.VISIBLE);
			footProgress.setVisibility(View.VISIBLE);
			footText.setText(R.string.article_downloading);
		} else {
			// Only the outer layout is hidden; the inner progress bar and text keep their last
			// state for the next time it is shown.
			footProgressLayout.setVisibility(View.GONE);
		}
	}
	
	private void searchAndLoad(String keyword) {
		try {
			String href = searchHref ;
			// Requests carry at most 200 characters: a 250-character keyword is cut to its first
			// 200.
			if( keyword != null && keyword.length() > 200 ){
				keyword = keyword.substring(0, 200);
			}
			// Old results are cleared at once, before the new search answers.
			resultAdapter.clear();
			runTask(1100, null, href, keyword);
			showTabProgress();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}	
	
	private void showTabProgress() {
		// Progress shows in the header only when this screen runs as a tab inside
		// CustomTabActivity; otherwise nothing happens.
		Activity parent = getParent();
		if (parent instanceof CustomTabActivity){
			((CustomTabActivity)parent).showHeaderProgress();
		}
	}
	
	final void hideTabProgress () {
		Activity parent = getParent();
		if (parent instanceof CustomTabActivity) {
			((CustomTabActivity)parent).hideHeaderProgress();
		}
	}
	
	@Override
	public String getKeyword () {
		return searchInput != null ? searchInput.getText().toString() : null ;
	}

	@Override
	public void setKeyword(String keyword) {
		if( searchInput != null ){
			searchInput.setText(keyword);
			// Places the cursor after the text, or at 0 for null, and a zero drop-down height
			// keeps suggestions from popping up for text set in code.
			searchInput.setSelection(keyword != null ? keyword.length() : 0);
			searchInput.setDropDownHeight(0);
		}
	}
	
	void refreshCursor() {
		// Reloads the bindings and checks every row; a row whose type matches this tab unlocks the
		// input. Nothing here locks it again if a binding disappears.
		cursor.requery();
		if( cursor.moveToFirst() ){
			do {
				// Column 4 is compared with the same binding type values passed to hasBinding.
				switch ( cursor.getInt(4) ) {
				case 1:
					if( customType == ArticleType.NetEaseMblog) {
						searchTipLayout.setVisibility(View.GONE);
						searchInput.setEnabled(true);
						searchInput.setHint(R.string.custom_type_netease_hint);
						searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					break ;
				case 3:
					if( customType == ArticleType.SinaMblog) {
						searchTipLayout.setVisibility(View.GONE);
						searchInput.setEnabled(true);
						searchInput.setHint(R.string.custom_type_sina_hint);
						searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					break ;
				}
			} while ( cursor.moveToNext() );
		}
	}
	
	@Override
	public boolean isSearchTipShown() {
		return searchTipLayout.getVisibility() == View.VISIBLE ;
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// Stops TaskManager from delivering callbacks to this destroyed screen.
			TaskManager.getInstance().removeObserver(taskListener);

			// Frees the images loaded under this screen's cache id.
			ImageCache.getInstance().release(cacheId);

			if (cursor != null) {
				// The observer is unregistered before closing, and CursorObserver checks isClosed
				// before refreshing.
				cursor.unregisterContentObserver(cursorObserver);
				cursor.close();
			}

			if (suggestionAdapter != null) {
				suggestionAdapter.changeCursor(null);
			}

			footProgress.setVisibility(View.GONE);
			footProgress = null;

			// Pending ids are dropped; any late result is ignored because the observer was already
			// removed.
			taskIds.clear();
			items.clear();
			resultAdapter = null;
			clickListener = null;
			scrollListener = null;
			itemClickListener = null;
			listView = null;
			nextPage = null;
			footerView = null;
			footProgressLayout = null;
			footProgress = null;
			footText = null;
			customTitle = null;
			context = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the account bindings when they change, so a newly bound account enables the search.
	 */
	static class CursorObserver extends ContentObserver {
		private final CustomListViewActivity activity;

		CursorObserver(CustomListViewActivity activity, Handler handler) {
			super(handler);
			this.activity = activity;
		}

		@Override
		public void onChange(boolean selfChange) {
			// The cursor is closed in onDestroy, so a change arriving afterwards does nothing.
			if (activity.cursor != null && !activity.cursor.isClosed()) {
				activity.refreshCursor();
			}
		}
	}
}
