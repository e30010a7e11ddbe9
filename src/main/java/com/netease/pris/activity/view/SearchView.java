/*
 * Runs a book search screen: a text box with a suggestion list, a web page of hot words and search
 * history, a result list with sort, channel and status filters, and a grid of recommended books
 * when nothing is found. setupSearch stores the filter context and builds every child view, and
 * onAttachedToWindow reads that category and those views, so setupSearch has to run first. A
 * search first matches the local shelf on a background task, then posts a request whose reply goes
 * through onSearchResult, which merges shelf matches, inserts section headers and fills the
 * adapter. Fields such as keyword, nextPageUrl, needRefresh, loading and resultAdapter carry state
 * from the first page to the pages after it.
 */
package com.netease.pris.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.BookSearchItem;
import com.netease.library.net.model.BookSearchResult;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.model.bookShelf.SearchBook;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerSearch;
import com.netease.pris.fragments.widgets.SearchEmptyTipListHeader;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.mall.view.SearchBookItemCell;
import com.netease.pris.mall.view.SearchBookTopicItem;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter.MallAdapterForSearch;
import com.netease.pris.mall.view.adapter.SearchResultAdapter;
import com.netease.pris.mall.view.base.MallListAddView;
import com.netease.pris.mall.widget.PrisLabelsView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.WebViewUtil;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;
import com.netease.util.PinYin;
import com.netease.util.URLEncoder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索视图
 */
public class SearchView extends MallListAddView implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PrisLabelsView.onLabelClickListener {
    public static final String TAG = SearchView.class.getSimpleName();

    private final Context context;

    /**
     * Sent with the statistic point that is recorded when a recommended book in the empty-result
     * grid is tapped.
     */
    private String statisticSource;

    /**
     * True while the next reply is a first page: onSearchResult then merges shelf items, inserts
     * headers and treats an empty list as no result. loadNextPage sets it to false, so later pages
     * are appended as they arrive.
     */
    private boolean needRefresh = false;
    /**
     * Keeps loadNextPage from adding the suggested-label footer more than once per batch of
     * results; onSearchResult sets it back to false.
     */
    private boolean hintShown = false;
    /**
     * Header of the result list whose content onSearchResult shows only when the first page came
     * back with no books and no paging.
     */
    private SearchEmptyTipListHeader emptyTipHeader;

    /**
     * Two spinners: showLoading uses loadingView for a filtered Book search and waitingView for
     * every other case, and hideLoading hides both.
     */
    private View waitingView;
    private View loadingView;
    private ViewAnimator viewAnimator;
    /**
     * Animator page to return to when the suggestion container closes: 0 until a search runs, then
     * doSearch sets it to 1.
     */
    private int displayedChild = 0;

    private ArrayList<String> historyWords = new ArrayList<String>();

    /**
     * GET requests for recommended books, kept so onDetachedFromWindow and destroy can cancel
     * them. The list is created in setupSearch, and a request made before that is not recorded.
     */
    private List<GetBaseRequest> getRequests;

    /**
     * With no category set, false makes addCenterParam append the center parameter; the value is
     * also passed to the hint adapter as its exact-match flag.
     */
    private boolean showCenter;

    private WebView hotWordsWeb;
    private SearchEditText searchContent;
    private ListView searchHintList;
    protected MallAdapterForSearch searchHintAdapter;
    private ImageView searchDeleteButton;
    private TextView correctView;
    /**
     * Spelling suggestions from the latest reply; only the first one is shown in correctView and
     * used when that view is tapped.
     */
    private List<String> correctWords;

    /**
     * Label block inflated once and reused as a list footer, both by addAssociateFooter and for
     * the adapter setup in onSearchResult.
     */
    private View associateView;

    /**
     * 过滤筛选的分类
     */
    private DataCategory category;
    /**
     * 过滤筛选的子分类
     */
    private SubCenterCategory subCenterCategory;
    /**
     * 过滤筛选的频道
     */
    private DataChannel channel;

    /**
     * Passed along when a result or a long-pressed item opens a subscription.
     */
    private int fromPosition;

    /**
     * Id of the pending hot-word page request, or -1 when none is pending; prisCallback ignores
     * replies whose id does not match.
     */
    private int hotWordsRequestId = -1;

    /**
     * 搜索默认词
     */
    private SearchWord defaultSearchWord;
    /**
     * Id of the default-word request from onAttachedToWindow; onSearchWordLoaded only accepts the
     * reply carrying this id.
     */
    private int searchWordRequestId = -1;

    /**
     * Lets onWindowFocusChanged show the keyboard on the first focus gain only.
     */
    private boolean firstFocus = true;

    /**
     * Bound to the looper of the thread that builds the view; it runs the keyboard task and the
     * delayed focus request.
     */
    private final Handler handler = new Handler();

    /**
     * 设置默认选择的识别id
     */
    public int selectedIndex = -1;

    /**
     * Created lazily by onSearchResult for the first page and set to null by doSearch, so every
     * new search builds a fresh adapter.
     */
    public SearchResultAdapter resultAdapter = null;
    /**
     * Last searched term; loadNextPage and reloadFilteredSearch reuse it, and the empty-view retry
     * clears it.
     */
    private String keyword = "";
    /**
     * Set when a first or next page is requested and cleared when a reply or error arrives;
     * loadNextPage refuses to start another request while it is true.
     */
    public boolean loading = false;
    public int resultPosition = -1;
    /**
     * Paging link from the latest reply; empty or null means there are no more pages, and
     * loadNextPage then offers suggested labels instead.
     */
    public String nextPageUrl = null;
    /**
     * Search path template rebuilt by setupSearch, doSearch and reloadFilteredSearch from the
     * current center flag and filter values.
     */
    public String searchUrl = null;
    public List<String> suggestedLabels = null;
    /**
     * True when the first page had no paging and no books; onSearchResult uses it to show the
     * header tip.
     */
    public boolean noResults = false;

    private onFinishPageListener finishPageListener;

    /**
     * Posted from onWindowFocusChanged, so the keyboard is requested on a later message instead of
     * inside the focus callback.
     */
    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            setKeyboardVisible(true);
        }
    };

    /**
     * Does nothing until initSearchHint has set searchContent or when no input manager is
     * available; hiding uses the text box's window token.
     */
    private void setKeyboardVisible(boolean visible) {
        if (searchContent != null) {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (visible) {
                    imm.showSoftInput(searchContent, 0);
                } else {
                    imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Drives the suggestion container from the text box: non-empty text shows it and starts a
     * filter pass, while empty text returns to the page kept in displayedChild.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        // Whether the suggestion container was visible before the edit, recorded only when the box
        // is not already filtering.
        private boolean wasAssociateShowing = false;

        @Override
        public void beforeTextChanged(final CharSequence s,
                final int start, final int count, final int after) {
            if (!searchContent.isFiltering()) {
                wasAssociateShowing = isAssociateShowing();
            }
        }

        @Override
        public void onTextChanged(final CharSequence s,
                final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // When the text becomes empty, showState puts back the animator page and hides the
            // suggestion container.
            if (1 <= s.length()) {
                searchDeleteButton.setVisibility(View.VISIBLE);
            } else {
                searchDeleteButton.setVisibility(View.GONE);
                showState(displayedChild);
            }

            // 联想
            if (0 < s.length()) {
                associateContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                viewAnimator.setVisibility(View.GONE);
                if (recommendList != null){
                    recommendList.setVisibility(View.GONE);
                }
                if (recommendLabel != null){
                    recommendLabel.setVisibility(View.GONE);
                }
                // No new filter pass starts when one is already running, or when the container was
                // visible before the edit and has since been hidden.
                if (searchContent.isFiltering() || (wasAssociateShowing && !isAssociateShowing())) {
                    return;
                }
            } else {
                associateContainer.setVisibility(View.GONE);
                viewAnimator.setVisibility(View.VISIBLE);
            }
            // The hint adapter queries with Baoyue only for that category; any other category,
            // null included, is sent as Book.
            searchHintAdapter.setSubCenterCategory(subCenterCategory);
            // 赋值
            if (category == DataCategory.Baoyue) {
                searchHintAdapter.setCategory(category);
            } else {
                searchHintAdapter.setCategory(DataCategory.Book);
            }
            searchHintAdapter.setHighlightKeyword(s.toString());


            // 执行真正过滤
            searchContent.applyFilter();
        }
    };

    /**
     * Receives replies for requests submitted through PRISAPI and matches each to a pending
     * request by its id. The callback is registered in onAttachedToWindow and removed in destroy.
     */
    private PRISCallback prisCallback = new PRISCallback() {
        @Override
        public void onTextPairLoaded(int requestId, String response, String url, boolean isRefresh) {
            // A refresh reply, requested by getHotsRefresh, is passed as a script argument to the
            // page already shown, so only its word cloud is rebuilt; only the Book category is
            // handled.
            if (isRefresh) {
                if (hotWordsRefreshId == requestId) {
                    hotWordsRefreshId = -1;
                    hotWordsUrl = url;
                    switch (category) {
                        case Book: {
                            hotWordsWeb.loadUrl("javascript:tagcloud.buileAllSearchDom(" + response + ")");
                            break;
                        }
                    }
                }
            } else {
                if (hotWordsRequestId == requestId) {
                    hotWordsRequestId = -1;
                    // Only the first HTML is cached; loadHotWords replays it later and
                    // refreshTheme rewrites its mode marker.
                    if (null == cachedHotHtml) {
                        cachedHotHtml = response;
                    }
                    hotWordsUrl = url;
                    switch (category) {
                        case Book: {
                            hotWordsWeb.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                            hideLoading();
                            break;
                        }

                    }
                }
            }
        }

        // A blocked hot-word request shows a toast and drops the spinner; a blocked reply for
        // another request is ignored.
        @Override
        public void onTextBlocked(int requestId, int requestCode, String response) {
            if (hotWordsRequestId == requestId) {
                ToastUtils.showToast(context, R.string.subs_not_items);
                hideLoading();
            }
        }

        // The default word becomes the box hint when it has a description, and submitSearch uses
        // it when the box is left empty.
        @Override
        public void onSearchWordLoaded(int requestId, SearchWord word) {
            if (requestId == searchWordRequestId) {
                defaultSearchWord = word;

                if (defaultSearchWord != null) {
                    String desc = defaultSearchWord.getSearchDesc();
                    if (!TextUtils.isEmpty(desc)) {
                        searchContent.setHint(desc);
                    }
                }
            }
        }
    };

    /**
     * Handles the cancel, correction, clear and report buttons wired up in setupSearch and
     * initSearchHint.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Hides the keyboard, asks the owner to finish the page, then hides it again
                // through the other helper and closes the suggestion container.
                case R.id.btn_cancel:
                    MAStatistic.trackPoint("g1-5");
                    setKeyboardVisible(false);
                    if (finishPageListener != null) {
                        finishPageListener.onFinishPage();
                    }

                    hideKeyboard(searchContent);
                    associateContainer.setVisibility(View.GONE);
                    break;

                // Puts the first correction in the box with the cursor at its end and runs a
                // search for it.
                case R.id.correct: {
                    if (correctWords != null && correctWords.size() > 0) {
                        String correctWord = correctWords.get(0);
                        searchContent.setText(correctWord);
                        searchContent.setSelection(correctWord.length());
                        submitSearch();
                    }
                    break;
                }

                // Publishing is suppressed before clearing so the empty text produces no
                // suggestions; the watcher then restores the animator page, and the hot-word page
                // is shown from cache or requested again.
                case R.id.custom_search_delete:
                    navLayout.setVisibility(View.GONE);
                    searchHintAdapter.setSuppressPublish(true);
                    searchContent.setText(""); // TextWatcher会自动处理掉相关操作
                    showHotWords(false);
                    loadHotWords(category);
                    setKeyboardVisible(false);
                    break;
                // Builds the report text; searchCategory stays null for categories other than Book
                // and Baoyue and is formatted as it is, followed by the box text.
                case R.id.to_feed: {
                    int searchCategoryRes = 0;
                    switch(category) {
                        case Book:
                            searchCategoryRes = R.string.home_page_search_nav_book;
                            break;
                        case Baoyue:
                            searchCategoryRes = R.string.home_page_search_nav_book_baoyue;
                            break;
                    }

                    String searchCategory = null;
                    if (searchCategoryRes != 0) {
                        searchCategory = getResources().getString(searchCategoryRes);
                    }
                    String emptyWord = "";
                    if (searchContent.getText() != null) {
                        int bookEmptyFormat = R.string.search_no_any_books;
                        if (category == DataCategory.Baoyue) {
                            bookEmptyFormat = R.string.search_no_any_books_baoyue;
                        }
                        emptyWord = getResources().getString(bookEmptyFormat, searchContent.getText().toString());
                    }

                    MAStatistic.trackPoint("g1-16");
                    PRISActivityReport.startWithContent(context, emptyWord, String.format("(%1$s %2$s)",searchCategory, searchContent.getText()));

                    break;
                }
                default:
                    break;
            }
        }
    };

    public SearchView(Context context) {
        super(context);
        this.context = context;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Hides the keyboard, drops the finish listener and cancels every pending GET and POST
     * request; prisCallback stays registered until destroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setKeyboardVisible(false);

        finishPageListener = null;

        if (getRequests != null) {
            for (final GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }
        if (postRequests != null) {
            for (final PostBaseRequest request : postRequests) {
                request.cancel();
            }
            postRequests.clear();
        }
    }

    /**
     * Relative path of the hot-word list; getHotsRefresh also falls back to it when no URL has
     * been recorded.
     */
    private String getHotUrl() {
        String hotWordsUrl = "/getHotWords2.atom?category=book";

        return hotWordsUrl;
    }

    /**
     * Returns a name only for the Book category and null for every other one.
     */
    public String getNewStatisticName() {
        String result = null;
        switch (category) {
            case Book:
                result = "BookCenter_Search";
                break;
        }

        return result;
    }


    // 重写
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && firstFocus && category == DataCategory.Baoyue) {
            firstFocus = false;
            handler.post(showKeyboardTask);
        }

    }

    /**
     * Registers the callback before submitting any request so its reply can be matched. Book loads
     * the hot-word page; every category except Baoyue also asks for the default search word and
     * shows a spinner.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        PRISAPI.getInstance().addCallback(prisCallback);

        switch (category) {
            case Book: {
                String noPrefixURL = "https://m.yuedu.163.com/special/0021980G/searchtagcloud.html";
                hotWordsRequestId = PRISAPI.getInstance().submitCategoryPairRequest(noPrefixURL, getHotUrl(), category, false);
                break;
            }
        }

        if (category != DataCategory.Baoyue) {
            searchWordRequestId = PRISAPI.getInstance().submitResetRequest();
            showLoading();
        }
    }

    private String addCenterParam(String baseUrl) {
        // Appends only when center results are not shown and no category is set. The base must
        // already hold a '?'. Example: "/searchbook2.atom?query={searchTerms}" becomes
        // "/searchbook2.atom?query={searchTerms}&center=1".
        if (!showCenter && category == null) {
            baseUrl += "&center=1";
        }

        return baseUrl;
    }

    /**
     * Stores the filter context, resets the filters and search path, wires the filter bar, finds
     * and inflates the container views, then builds the rest through initViews. An initial keyword
     * starts a search at once; its POST is made only after the shelf task finishes on a later
     * message, by which time postRequests exists.
     */
    public void setupSearch(DataChannel _channel, DataCategory dataCategory0, boolean showCenter, SubCenterCategory _subCenterCategory, int fromPosition0,
                            String statisticSource0, String keyword0) {
        channel = _channel;
        category = dataCategory0;
        this.showCenter = showCenter;
        subCenterCategory = _subCenterCategory;
        this.fromPosition = fromPosition0;
        this.statisticSource = statisticSource0;
        needRefresh = true;

        getRequests = new ArrayList<>();

        initFilterIds();

        String currentSearchUrl;
        String bookSearchUrl = addCenterParam("/searchbook2.atom?query={searchTerms}");

        // Example: with showCenter false and no category the path becomes
        // "/searchbook2.atom?page=1&len=10&query={searchTerms}&category=book&center=1".
        if (!showCenter && dataCategory0 == null) {
            currentSearchUrl = addCenterParam("/searchbook2.atom?page=1&len=10&query={searchTerms}&category=book");
        } else {
            currentSearchUrl = bookSearchUrl;
        }

        selectedIndex = 0;
        searchUrl = currentSearchUrl;

        findViewById(R.id.to_feed).setOnClickListener(clickListener);

        navLayout = (SimpleRadioGroup) findViewById(R.id.nav_layout);
        // A checked id of -1 comes from the hide methods calling check(-1) and closes every popup;
        // any other value is passed to onNavClicked, which uses 0 to 2.
        navLayout.setOnCheckedChangeListener(new CustomRadioGroup.OnChangeCheckListener() {
            @Override
            public void onChecked(int checkedId) {
                if (checkedId == -1) {
                    hideAllFilters();
                } else {
                    onNavClicked(checkedId);
                }
            }
        });

        // These views have to be found before initViews, since showState in initAnimator already
        // changes associateContainer.
        associateContainer = findViewById(R.id.associate_container);
        sortPopup = findViewById(R.id.popup_filter_sort);
        channelPopup = findViewById(R.id.popup_filter_channel);
        otherPopup = findViewById(R.id.popup_filter_other);

        LayoutInflater inflater = LayoutInflater.from(context);
        associateView = inflater.inflate(R.layout.search_asscate_container, null);

        emptyTipHeader = (SearchEmptyTipListHeader) LayoutInflater.from(context)
                .inflate(R.layout.search_empty_tip, null, false);

        initViews();

        // Publishing is suppressed so setting the text does not pop up suggestions before the
        // search starts.
        if (keyword0 != null && keyword0.length() > 0) {
            searchHintAdapter.setSuppressPublish(true);
            searchContent.setText(keyword0);
            searchContent.setSelection(keyword0.length());
            searchFor(keyword0);
        }

        postRequests = new ArrayList<>();
    }
    /**
     * Points every filter at its default button; each value getter maps these ids to 0, so
     * hasActiveFilter is false after a reset.
     */
    private void initFilterIds() {
        sortCheckedId = R.id.filter_sort;
        channelCheckedId = R.id.channel_all;
        statusCheckedId = R.id.status_all;
        priceCheckedId = R.id.price_all;
        numberCheckedId = R.id.number_all;
    }

    /**
     * Builds the animator, hint box, result list and web page in that order; the 150 ms delay lets
     * the views settle before the box takes focus and asks for the keyboard.
     */
    private void initViews() {
        waitingView = findViewById(R.id.waiting);
        loadingView = findViewById(R.id.loading);



        initAnimator();
        initSearchHint();
        initResultList();

        initWebView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchContent.requestFocus();
                showKeyboard(searchContent);
            }
        }, 150);
    }


    private void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts on page 0, which also hides both spinners through showState.
     */
    private void initAnimator() {
        viewAnimator = (ViewAnimator) findViewById(ResourceUtil.getViewId(context, "search_view_animator"));
        showState(0);
    }

    /**
     * Always hides the suggestion container before switching pages; state 0 also hides the
     * spinners.
     */
    private void showState(int state) {
        if (state == 0) {
            hideLoading();
        }

        associateContainer.setVisibility(View.GONE);
        viewAnimator.setVisibility(View.VISIBLE);
        viewAnimator.setDisplayedChild(state);
    }

    /**
     * JavaScript is enabled because the page is driven by javascript: calls such as the tagcloud
     * functions; the touch listener hides the keyboard while the page is dragged.
     */
    private void initWebView() {
        hotWordsWeb = (WebView) findViewById(ResourceUtil.getViewId(context, "hot_words_web"));

        hotWordsWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        final WebSettings webSettings = hotWordsWeb.getSettings();
        if (null != webSettings) {
            webSettings.setJavaScriptEnabled(true);
        }
        WebViewUtil.removeJavascriptBridges(hotWordsWeb);
        WebViewUtil.appendChannelToUserAgent(hotWordsWeb);
        // Theme
        hotWordsWeb.setBackgroundColor(SkinManager.getInstance(context).getColor(
                ResourceUtil.getColorId(context, "ui_search_background_default")));

        // Set a receiver for download
        hotWordsWeb.setDownloadListener(new PrisDownloadListener());
        // Software layer instead of hardware acceleration
        WebViewAdapter.setSoftwareLayer(hotWordsWeb);

        hotWordsWeb.setOnTouchListener(this);

        // The page reports taps through pseudo-URLs with a "web:" prefix. Every branch ends by
        // returning true, so the WebView never follows a link by itself.
        hotWordsWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.startsWith("web:getAllSearch()")) {
                    // 换一批
                    MAStatistic.trackPoint("g1-6");
                    getHotsRefresh();
                } else if (url.startsWith("web:getwordsclick;words=")) {
                    // The payload is URL-decoded JSON with type, name and id. History taps log and
                    // search the name, book and audio entries open the book without searching, and
                    // any other type searches the name.
                    String words = URLDecoder.decode(url.substring("web:getwordsclick;words=".length()));
                    if (!TextUtils.isEmpty(words)) {
                        try {
                            final JSONObject wordsJson = new JSONObject(words);
                            String type = wordsJson.optString("type");
                            String name = wordsJson.optString("name");

                            String id = wordsJson.optString("id");

                            if (type.equals("history")) {
                                MAStatistic.trackPoint("g1-9", name);
                            } else  {
                                if (type.equals("book") || type.equals("audio")) {
                                    MAStatistic.trackPoint("g1-7", name);
                                    openSuggestedBook(name, id, type);
                                    return true;
                                } else {
                                    MAStatistic.trackPoint("g1-7", name);
                                }
                            }

                            searchHintAdapter.setSuppressPublish(true);
                            searchContent.setText(name);
                            searchContent.setSelection(name.length());
                            searchFor(name);
                        } catch (final JSONException e) {

                        }
                    }
                } else if (url.startsWith("web:removeHistoryDataClick")) {

                    // Clear the search history

                    MAStatistic.trackPoint("g1-8");
                    showClearHistoryDialog();
                } else if (url.startsWith("web:getExternalAdclick;")) {
                    NTLog.info(TAG, "web:getExternalAdclick;  aditem click unSupport");
                } else {
                    if (PrisAppLike.shouldUrlOverLoading(context, view, url)) {
                        return true;
                    }
                }

                return true;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Each finished page load gets the stored history injected into it.
                loadSearchHistory(false);
            }
        });
    }

    /**
     * The positive button clears the Book history through loadSearchHistory(true); any other
     * button leaves it as it is.
     */
    private void showClearHistoryDialog() {
        CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title,
                R.string.delete_history_tips, R.string.search_delete_history, R.string.search_cancel, new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int code, boolean isChecked) {
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            loadSearchHistory(true);
                        }
                    }
                });
    }

    /**
     * Saves the word with its book id in the history, marking audio entries with type 21 and
     * others with 0, then opens the subscription.
     */
    private void openSuggestedBook(String bookName, String id, String type) {
        final String accountId = PRISService.getInstance().getAccountId();
        Subscribe book = new Subscribe(id, null, 8);
        if (type.equals("audio")) {
            book.setBookSmallType(21);
            ManagerSearch.addSearchWordWithId(context, accountId, bookName, DataCategory.Book.name(), 21, id);

            ActivityUtil.openSubscribe(context, book);
        } else {
            ManagerSearch.addSearchWordWithId(context, accountId, bookName, DataCategory.Book.name(), 0, id);

            ActivityUtil.openSubscribe(context, book);
        }
    }

    //Load the search history
    public void loadSearchHistory(boolean clear) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Cursor cursor = null;
                final String accountId = PRISService.getInstance().getAccountId();
                String returnValue = null;

                if (clear) {
                    switch (category) {
                        case Book:
                            // 去掉所有的
                            ManagerSearch.removeSearchWord(getContext(), accountId, DataCategory.Book.name());
                            returnValue = "javascript:tagcloud.buildHistoryDom([])";
                            break;
                    }

                } else {
                    switch (category) {
                        case Book:
                            cursor = ManagerSearch.querySearchHistoryByOther(getContext(), accountId, DataCategory.Book.name(), 40);
                            break;
                        default:
                            break;
                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            JSONArray words = new JSONArray();

                            // The count check comes after moveToNext: with 3 rows all 3 are sent,
                            // and with 40 rows the loop stops once the tenth entry is added.
                            int count = 0;
                            do {
                                count++;

                                SearchWord week = new SearchWord(cursor);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("name", week.getSearchWord());
                                    jsonObject.put("bookType", week.getSearchType());
                                    jsonObject.put("id", week.getSearchBookId());

                                    words.put(jsonObject);
                                } catch (JSONException e) {
                                }
                            } while (cursor.moveToNext() && count < 10);

                            returnValue = "javascript:tagcloud.buildHistoryDom(\""
                                    + URLEncoder.encode(words.toString()) + "\")";
                        }
                        cursor.close();
                    }
                }

                return returnValue;
            }

            @Override
            protected void onPostExecute(String result) {
                if (hotWordsWeb != null && result != null) {
                    hotWordsWeb.loadUrl(result);
                }
            }
        };
        // Above API 22 the task runs on the shared thread pool; older versions use the default
        // executor of execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    // Init searchHint
    private void initSearchHint() {
        searchContent = (SearchEditText) findViewById(ResourceUtil.getViewId(context, "custom_search_content"));
        searchHintList = (ListView) findViewById(ResourceUtil.getViewId(context, "search_hint_list"));

        searchHintList.setDividerHeight(0);
        searchHintList.setVerticalFadingEdgeEnabled(true);
        searchHintList.setFocusable(true);
        searchHintList.setFocusableInTouchMode(true);

        searchHintList.setOnItemClickListener(this);

        searchHintList.setOnTouchListener(this);

        correctView = (TextView) findViewById(R.id.correct);
        correctView.setOnClickListener(clickListener);

        searchDeleteButton = (ImageView) findViewById(ResourceUtil.getViewId(context, "custom_search_delete"));
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        searchDeleteButton.setOnClickListener(clickListener);

        searchContent.addTextChangedListener(textWatcher);
        if (category == DataCategory.Baoyue) {
            searchContent.setHint(R.string.baoyue_search_box_hint_text);
        } else {
            searchContent.setHint(R.string.discover_search_box_hint_text);
        }

        // Suggestion lookups use this template path; exact matching follows showCenter.
        searchHintAdapter = new MallAdapterForSearch(context, "/source/searchhint2.atom?search={searchTerms}");
        searchHintAdapter.setExactMatch(showCenter);

        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                // The Done and Search IME actions and the hardware Search and Enter keys all
                // submit; any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch();
                    result = true;
                }

                return result;
            }
        });

        searchHintAdapter.setPopupSearchListener(new MallAdapterForSearch.PopupSearchListener() {
            @Override
            public void onResultsReady() {

            }

            // Selecting a suggestion only fills the box with the cursor at its end; it does not
            // search.
            @Override
            public void onWordSelected(String word) {
                searchContent.setText(word);
                searchContent.setSelection(word.length());
            }

            @Override
            public void onResultsCleared() {
            }
        });
        // Tapping the box closes the filter popups and, when suggestions are hidden and text is
        // present, clears old results and runs a fresh Book filter.
        searchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllFilters();

                if (!isAssociateShowing()) {
                    searchHintAdapter.clearResults();
                    Editable text = searchContent.getText();
                    if (text.length() > 0) {
                        associateContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        viewAnimator.setVisibility(View.GONE);

                        searchHintAdapter.setCategory(DataCategory.Book);
                        searchContent.applyFilter();

                    }
                }
            }
        });

        // The adapter is attached on a later message posted to this view, not while initSearchHint
        // runs.
        this.post(new Runnable() {
            public void run() {
                searchContent.setAdapter(searchHintAdapter);
                searchHintList.setAdapter(searchHintAdapter);
            }

        });
    }

    /**
     * Finds the empty view, recommendation views and result list, adds the tip header to the list
     * and hands the list to bindListView.
     */
    private void initResultList() {
        emptyView = findViewById(ResourceUtil.getViewId(context, "home_page_search_empty"));
        associateLayout = (FrameLayout) findViewById(R.id.associate_layout);
        emptyTitle = (TextView) emptyView.findViewById(R.id.search_empty_title);
        recommendList = findViewById(ResourceUtil.getViewId(context,"recommend_list"));
        recommendLabel = findViewById(ResourceUtil.getViewId(context,"recommend_label"));
        listView = (SaveStatListView) findViewById(ResourceUtil.getViewId(context, "home_page_search_list"));

        listView.setSelector(ResourceUtil.getColorId(context, "translucent"));
        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.addHeaderView(emptyTipHeader);

        bindListView(listView);
    }

    private boolean isAssociateShowing() {
        return associateContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * An empty box takes the default word when one has loaded, so typing nothing with a default
     * word "X" searches "X". Otherwise the trimmed text is searched, and an empty result shows the
     * hot-word page again.
     */
    private synchronized void submitSearch() {
        if (TextUtils.isEmpty(searchContent.getText().toString().trim())) {
            if (defaultSearchWord != null && !TextUtils.isEmpty(defaultSearchWord.getSearchWord())) {
                String defaultWord = defaultSearchWord.getSearchWord();
                searchContent.setText(defaultWord);
                searchContent.setSelection(defaultWord.length());
                searchHintAdapter.setSuppressPublish(true);
            }
        } else {
            searchHintAdapter.setSuppressPublish(true);
        }

        MAStatistic.trackSearchType(getStatisticType());
        MAStatistic.trackSearchSubmit();
        String key = searchContent.getText().toString().trim();

        // 触发搜索
        if (TextUtils.isEmpty(key)) {
            showHotWords(false);
            loadHotWords(category);
        } else {
            setKeyboardVisible(false);


            searchFor(key);
        }
    }

    /**
     * Switches between the result list and the hot words page.
     *
     * @param forResults results or hot words
     */
    private void showHotWords(boolean forResults) {
        if (forResults) {
            emptyView.setVisibility(View.GONE);
            if (category != DataCategory.Book || !hasActiveFilter()) {
                listView.setVisibility(View.GONE);
            }
            hotWordsWeb.setVisibility(View.GONE);
            if (recommendList != null){
                recommendList.setVisibility(View.GONE);
            }
            if (recommendLabel != null){
                recommendLabel.setVisibility(View.GONE);
            }

        } else {
            correctView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            hotWordsWeb.setVisibility(View.VISIBLE);
            if (recommendList != null){
                recommendList.setVisibility(View.GONE);
            }
            if (recommendLabel != null){
                recommendLabel.setVisibility(View.GONE);
            }
            hideAllFilters();
        }
    }

    /**
     * A new term always resets the filters.
     */
    private void searchFor(String key) {
        doSearch(key, false);
    }

    /**
     * Unless filters are kept, resets the path, filter ids and filter bar labels. Drops the
     * adapter so the first reply builds a fresh one, switches to page 1, starts the shelf match
     * whose result triggers the POST, saves Book history, marks loading and reloads the history on
     * the page.
     */
    private void doSearch(String key, boolean keepFilters) {
        if (!keepFilters) {
            searchUrl = addCenterParam("/searchbook2.atom?query={searchTerms}");

            initFilterIds();

            if (navLayout != null) {
                navLayout.setVisibility(View.VISIBLE);
                TextView sortButton = (TextView) navLayout.findViewById(R.id.nav_sort_button);
                sortButton.setText(getResources().getString(R.string.home_page_search_filter_sort));
                TextView channelButton = (TextView) navLayout.findViewById(R.id.nav_channel_button);
                channelButton.setText(getResources().getString(R.string.home_page_search_filter_channel));
                TextView filterButton = (TextView) navLayout.findViewById(R.id.nav_filter_button);
                filterButton.setText(getResources().getString(R.string.home_page_search_filter));
            }
        }

        if (null != resultAdapter) {
            resultAdapter.clearResults();
            resultAdapter.setSearchWord(key);
            nextPageUrl = null;
            needRefresh = true;
            resultAdapter = null;
        }

        displayedChild = 1;
        showState(displayedChild);

        showHotWords(true);

        setKeyboardVisible(false);

        // The task keeps its own copy of the term, so assigning keyword later in this method does
        // not affect it.
        SearchBookTask searchBookTask = new SearchBookTask(key);
        searchBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 保存浏览记录
        final String accountId = PRISService.getInstance().getAccountId();
        switch (category) {
            case Book:
                ManagerSearch.addSearchWord(context, accountId, key, DataCategory.Book.name(), 1);
                break;
        }

        keyword = key;
        loading = true;
        resultPosition = 0;
        nextPageUrl = null;
        showLoading();
        setStatParams("MainSearch", key);
        MAStatistic.trackPoint("g1-29", key, "no_search_url");

        loadSearchHistory(false);
    }

    /**
     * Hides the empty view and recommendations, then picks the spinner: loadingView for a filtered
     * Book search, waitingView otherwise.
     */
    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        if (recommendList != null){
            recommendList.setVisibility(View.GONE);
        }
        if (recommendLabel != null){
            recommendLabel.setVisibility(View.GONE);
        }
        if(category == DataCategory.Book && hasActiveFilter()){
            loadingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        waitingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Cancels GET requests, unregisters and drops prisCallback, detaches listeners, clears the
     * list adapter and releases the hint adapter; POST requests are cancelled in
     * onDetachedFromWindow. Afterwards listView and prisCallback are null.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (getRequests != null) {
            for (final GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }

        PRISAPI.getInstance().removeCallback(prisCallback);
        this.prisCallback = null;

        if (historyWords != null) {
            historyWords.clear();
            historyWords = null;
        }

        if (resultAdapter != null) {
            resultAdapter.setItemClickListener(null);
            resultAdapter.setViewClickListener(null);
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        if (searchContent != null) {
            searchContent.removeTextChangedListener(textWatcher);
        }
        if (searchHintAdapter != null) {
            searchHintAdapter.release();
        }
    }

    /**
     * With a next page and no request running, asks for it with no id list and sets needRefresh to
     * false so the reply is appended. Without a next page, adds the suggested-label footer once,
     * if labels exist.
     */
    @Override
    protected void loadNextPage() {
        if (!TextUtils.isEmpty(nextPageUrl)) {
            if (!loading) {
                loading = true;
                if (resultAdapter != null) {
                    MAStatistic.trackLoadMore(getStatisticType());

                    resultAdapter.showLoadingMore(listView);
                    requestSearchResult(keyword, nextPageUrl, null);

                    needRefresh = false;
                }
            }
        } else {
            if (!hintShown) {
                if (suggestedLabels != null && suggestedLabels.size() > 0) {
                    hintShown = true;
                    addAssociateFooter(suggestedLabels);
                }
            }
        }
    }

    @Override
    protected BucketCursorAdapter getCurrentAdapter() {
        // 不支持
        return null;
    }

    /**
     * First hot-word HTML received, replayed by loadHotWords instead of a new request.
     */
    private String cachedHotHtml;
    /**
     * Clears the web cache and history and switches the live page's mode by script; the cached
     * HTML gets its mode marker rewritten to match, so a later replay loads in the current theme.
     */
    public void refreshTheme() {
        if (listView != null && listView.getAdapter() != null) {
            listView.invalidateViews();
        }

        // 换肤需要同时去掉html的缓存
        if (hotWordsWeb != null) {
            hotWordsWeb.clearHistory();
            hotWordsWeb.clearCache(true);
            if (PRISActivitySetting.isNightModeEnabled(context)) {
                if (cachedHotHtml != null) {
                    cachedHotHtml = cachedHotHtml.replace("MODE = \"\"", "MODE = \"night\"");
                }

                hotWordsWeb.loadUrl("javascript:tagcloud.switchMode(\"night\")");
            } else {
                if (cachedHotHtml != null) {
                    cachedHotHtml = cachedHotHtml.replace("MODE = \"night\"", "MODE = \"\"");
                }

                hotWordsWeb.loadUrl("javascript:tagcloud.switchMode(\"normal\")");
            }
        }
    }

    /**
     * Filter bar; its child positions 0, 1 and 2 open the sort, channel and status popups.
     */
    private SimpleRadioGroup navLayout;

    private View sortPopup;
    private View channelPopup;
    private View otherPopup;

    /**
     * Each holds the view id of the checked radio button in its group; the value getters map these
     * ids to the numbers sent to the server.
     */
    private int sortCheckedId;
    private int channelCheckedId;
    private int statusCheckedId;
    private int priceCheckedId;
    private int numberCheckedId;

    /**
     * Closes all popups first, so at most one is open; positions outside 0 to 2 only close them.
     */
    private void onNavClicked(int index) {
        hideAllFilters();

        switch (index) {
            case 0: {
                MAStatistic.trackPoint("g1-10");
                showSortFilter();
                break;
            }
            case 1: {
                MAStatistic.trackPoint("g1-11");
                showChannelFilter();
                break;
            }
            case 2: {
                MAStatistic.trackPoint("g1-12");
                showStatusFilter();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Opening an open popup, or a missing one, closes it instead. A new listener is set on each
     * open.
     */
    private void showSortFilter() {
        if (sortPopup == null || sortPopup.getVisibility() == View.VISIBLE) {
            hideSortFilter();
            return;
        }

        View popup = sortPopup;
        RadioGroup filter = (RadioGroup) popup.findViewById(R.id.radio_group_filter_sort);
        filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Restoring the selection with check fires this listener with the stored id, which
                // matches, so it does not reload.
                if (sortCheckedId != checkedId) {
                    hideSortFilter();
                    sortCheckedId = checkedId;
                    reloadFilteredSearch();
                    // The sort tab is marked active whenever the chosen sort maps to a non-zero
                    // value.
                    navLayout.setChildActivated(0, getCheckedSortValue() != 0);

                    RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    TextView sortButton = (TextView) navLayout.findViewById(R.id.nav_sort_button);
                    sortButton.setText(checkedButton.getText());
                    MAStatistic.trackSortFilter(checkedButton.getText().toString());
                    logSortClick(checkedId);
                }
            }
        });
        if (sortCheckedId > 0) {
            filter.check(sortCheckedId);
        }

        popup.setVisibility(View.VISIBLE);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSortFilter();
            }
        });
    }

    private void hideSortFilter() {
        if (sortPopup != null) {
            sortPopup.setVisibility(View.GONE);
        }
        if (navLayout != null) {
            navLayout.check(-1);
        }
    }

    private void showChannelFilter() {
        if (channelPopup == null || channelPopup.getVisibility() == View.VISIBLE) {
            hideChannelFilter();
            return;
        }

        View popup = channelPopup;
        RadioGroup filter = (RadioGroup) popup.findViewById(R.id.radio_group_filter_channel);
        filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (channelCheckedId != checkedId) {
                    hideChannelFilter();
                    channelCheckedId = checkedId;
                    reloadFilteredSearch();
                    navLayout.setChildActivated(1, getCheckedChannelValue() != 0);

                    RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    TextView channelButton = (TextView) navLayout.findViewById(R.id.nav_channel_button);
                    channelButton.setText(checkedButton.getText());
                    MAStatistic.trackChannelFilter(checkedButton.getText().toString());
                    logChannelClick(checkedId);
                }
            }
        });
        if (channelCheckedId > 0) {
            filter.check(channelCheckedId);
        }

        popup.setVisibility(View.VISIBLE);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChannelFilter();
            }
        });
    }

    private void hideChannelFilter() {
        if (channelPopup != null) {
            channelPopup.setVisibility(View.GONE);
        }
        if (navLayout != null) {
            navLayout.check(-1);
        }
    }

    /**
     * Status, price and word-count groups share one popup. Unlike sort and channel, a change here
     * reloads at once but leaves the popup open.
     */
    private void showStatusFilter() {
        if (otherPopup == null || otherPopup.getVisibility() == View.VISIBLE) {
            hideStatusFilter();
            return;
        }

        MAStatistic.trackSearchFilterClick();

        View popup = otherPopup;
        RadioGroup statusFilter = (RadioGroup) popup.findViewById(R.id.radio_group_status);
        statusFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (statusCheckedId != checkedId) {
                    statusCheckedId = checkedId;
                    reloadFilteredSearch();
                    updateFilterLabel();

                    RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    MAStatistic.trackPoint("g1-26", checkedButton.getText().toString());
                }
            }
        });
        if (statusCheckedId > 0) {
            statusFilter.check(statusCheckedId);
        }

        RadioGroup priceFilter = (RadioGroup) popup.findViewById(R.id.radio_group_price);
        priceFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (priceCheckedId != checkedId) {
                    priceCheckedId = checkedId;
                    reloadFilteredSearch();
                    updateFilterLabel();

                    RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    MAStatistic.trackPoint("g1-27", checkedButton.getText().toString());
                }
            }
        });
        if (priceCheckedId > 0) {
            priceFilter.check(priceCheckedId);
        }


        RadioGroup numberFilter = (RadioGroup) popup.findViewById(R.id.radio_group_number);
        numberFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (numberCheckedId != checkedId) {
                    numberCheckedId = checkedId;
                    reloadFilteredSearch();
                    updateFilterLabel();

                    MAStatistic.trackPoint("g1-28", getCheckedBookNumberStatisticLabel());
                }
            }
        });
        if (numberCheckedId > 0) {
            numberFilter.check(numberCheckedId);
        }

        popup.setVisibility(View.VISIBLE);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStatusFilter();
            }
        });


    }

    /**
     * Also calls check(-1), which makes the filter bar listener close every popup.
     */
    private void hideStatusFilter() {
        if (otherPopup != null) {
            otherPopup.setVisibility(View.GONE);
        }
        if (navLayout != null) {
            navLayout.check(-1);
        }
    }

    private void hideAllFilters() {
        hideSortFilter();
        hideChannelFilter();
        hideStatusFilter();
    }

    /**
     * The label changes as soon as any of the three groups leaves its "all" button; the tab is
     * marked active when any mapped value is non-zero.
     */
    private void updateFilterLabel() {
        TextView filterButton = (TextView) navLayout.findViewById(R.id.nav_filter_button);

        if (statusCheckedId == R.id.status_all && priceCheckedId == R.id.price_all && numberCheckedId == R.id.number_all) {
            filterButton.setText(getResources().getString(R.string.home_page_search_filter));
        } else {
            filterButton.setText(getResources().getString(R.string.home_page_search_filtered));
        }

        navLayout.setChildActivated(2, (getCheckedBookStatusValue() != 0
                || getCheckedBookPriceValue() != 0
                || getCheckedBookNumberValue() != 0));
    }

    /**
     * Example: hot sort (2) and girl channel (2) with other defaults give
     * "&v2=1&wordCount=0&bookStatus=0&pay=0&channel=2&sort=2". keepFilters is true so doSearch
     * does not reset these choices; requestSearchResult sends the same values in its body.
     */
    private void reloadFilteredSearch() {
        String urlFormat = "&v2=1&wordCount={wordCount}&bookStatus={bookStatus}&pay={pay}&channel={channel}&sort={sort}";
        String currentUrlParameters = urlFormat
                .replace("{wordCount}", String.valueOf(getCheckedBookNumberValue()))
                .replace("{bookStatus}", String.valueOf(getCheckedBookStatusValue()))
                .replace("{pay}", String.valueOf(getCheckedBookPriceValue()))
                .replace("{channel}", String.valueOf(getCheckedChannelValue()))
                .replace("{sort}", String.valueOf(getCheckedSortValue()));
        if (resultAdapter != null) {
            resultAdapter.clearResults();
            nextPageUrl = null;
            needRefresh = true;
        }
        searchUrl = addCenterParam("/searchbook2.atom?query={searchTerms}" + currentUrlParameters);

        doSearch(keyword, true);
    }

    /**
     * Default and unknown ids map to 0, which the server request and hasActiveFilter treat as no
     * sort filter.
     */
    private int getCheckedSortValue() {
        int retValue = 0;

        switch (sortCheckedId) {
            case R.id.filter_sort_buy:
                retValue = 1;
                break;
            case R.id.filter_sort_hot:
                retValue = 2;
                break;
            case R.id.filter_sort_add:
                retValue = 3;
                break;
            case R.id.filter_sort_new:
                retValue = 4;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Maps channel ids to 1 to 3; channel_all and anything else give 0.
     */
    private int getCheckedChannelValue() {
        int retValue = 0;

        switch (channelCheckedId) {
            case R.id.channel_boy:
                retValue = 1;
                break;
            case R.id.channel_girl:
                retValue = 2;
                break;
            case R.id.channel_publish:
                retValue = 3;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Maps status ids to 1 or 2; status_all and unknown ids give 0.
     */
    private int getCheckedBookStatusValue() {
        int retValue = 0;

        switch (statusCheckedId) {
            case R.id.status_serialize:
                retValue = 1;
                break;
            case R.id.status_finish:
                retValue = 2;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Maps price ids to 1 to 3; price_all and unknown ids give 0.
     */
    private int getCheckedBookPriceValue() {
        int retValue = 0;

        switch (priceCheckedId) {
            case R.id.price_pay:
                retValue = 1;
                break;
            case R.id.price_free:
                retValue = 2;
                break;
            case R.id.price_monthly:
                retValue = 3;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Maps word-count ids to 1 to 4; number_all and unknown ids give 0.
     */
    private int getCheckedBookNumberValue() {
        int retValue = 0;

        switch (numberCheckedId) {
            case R.id.number_0:
                retValue = 1;
                break;
            case R.id.number_30:
                retValue = 2;
                break;
            case R.id.number_50:
                retValue = 3;
                break;
            case R.id.number_100:
                retValue = 4;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Label recorded with the word-count statistic point; unknown ids give an empty string.
     */
    private String getCheckedBookNumberStatisticLabel() {
        String retValue = "";

        switch (numberCheckedId) {
            case R.id.number_all:
                retValue = "全部";
                break;
            case R.id.number_0:
                retValue = "30";
                break;
            case R.id.number_30:
                retValue = "3050";
                break;
            case R.id.number_50:
                retValue = "50100";
                break;
            case R.id.number_100:
                retValue = "100";
                break;
            default:
                break;
        }

        return retValue;
    }

    private void logSortClick(int checkedId) {
        switch (checkedId) {
            case R.id.filter_sort:
                MAStatistic.trackPoint("g1-17");
                break;
            case R.id.filter_sort_buy:
                MAStatistic.trackPoint("g1-18");
                break;
            case R.id.filter_sort_hot:
                MAStatistic.trackPoint("g1-19");
                break;
            case R.id.filter_sort_add:
                MAStatistic.trackPoint("g1-20");
                break;
            case R.id.filter_sort_new:
                MAStatistic.trackPoint("g1-21");
                break;
            default:
                break;
        }
    }

    private void logChannelClick(int checkedId) {
        switch (checkedId) {
            case R.id.channel_all:
                MAStatistic.trackPoint("g1-22");
                break;
            case R.id.channel_boy:
                MAStatistic.trackPoint("g1-23");
                break;
            case R.id.channel_girl:
                MAStatistic.trackPoint("g1-24");
                break;
            case R.id.channel_publish:
                MAStatistic.trackPoint("g1-25");
                break;
            default:
                break;
        }
    }

    /**
     * True when any of the five filters maps to a non-zero value.
     */
    private boolean hasActiveFilter() {
        return (getCheckedSortValue() != 0
                || getCheckedChannelValue() != 0
                || getCheckedBookStatusValue() != 0
                || getCheckedBookPriceValue() != 0
                || getCheckedBookNumberValue() != 0);
    }

    /**
     * Result views carry a ViewHolder tag whose subscription decides the action. Book cells record
     * the 1-based position and open a list or the subscription; topic cells open lists or a
     * browser; a plain TextView acts as the load-more trigger.
     */
    @Override
    public void onClick(final View v) {
        final SearchResultAdapter.ViewHolder holder = (SearchResultAdapter.ViewHolder) v.getTag();
        final Subscribe subscribe = holder.subscribe;

        if (null != subscribe) {
            if (subscribe.isLabel()) {
                // 标签点击
                MAStatistic.trackLabelClick();
            } else {
                if (v instanceof SearchBookItemCell) {
                    MAStatistic.trackResultClick(getStatisticType(), holder.position + 1);

                    final SearchBookItemCell info = (SearchBookItemCell) v;

                    if (subscribe.isSubscribed()) {
                        MAStatistic.trackPoint("g1-13", subscribe.getId());
                    } else {
                        String bookId = subscribe.getId();
                        String title = subscribe.getTitle();
                        String rank = String.valueOf(getCheckedSortValue());
                        String category = String.valueOf(getCheckedChannelValue());
                        // Example: status 1, price 2 and word count 0 give the filters text
                        // "1|2|0".
                        String filters = "" + getCheckedBookStatusValue() + "|"
                                + getCheckedBookPriceValue() + "|"
                                + getCheckedBookNumberValue();

                        MAStatistic.trackBookClick("g1-15", bookId, title, rank, category, filters);
                    }

                    if (info.getSourceType()) {
                        MallCommonListActivity.startWithType(context, subscribe.getTitle(), subscribe.getLink_Alernate(), 6);
                    } else {
                        ActivityUtil.openSubscribeWithSource(context, subscribe, "search", fromPosition);
                    }

                    if (subscribe.isSuggestion()) {
                        PrisStatistic.logEventWithId(4120, subscribe.getId(), "MainSearch", searchContent.getText().toString().trim());
                    }
                } else if (v instanceof BookTopicCell) {
                    MAStatistic.trackResultClick(getStatisticType(), holder.position + 1);

                    MallCommonListActivity.startWithType(context, subscribe.getTitle(), subscribe.getLink_Alernate(), 6);
                } else if (v instanceof SearchBookTopicItem) {
                    if (TextUtils.isEmpty(subscribe.getLink_SubPreview())) {
                        MallCommonListActivity.startWithHeader(context, subscribe.getTitle(), subscribe.getLink_Alernate(), true);
                    } else {
                        BrowserActivity.startBrowser(context, subscribe.getLink_SubPreview(), 100, 40);
                    }
                    MAStatistic.trackTopicClick(subscribe.getTitle());
                } else {
                    if (v instanceof TextView) {
                        loadNextPage();
                    }
                }
            }
        }
    }

    /**
     * Opens the book only when it is in book status, then always passes the tap to the parent.
     */
    @Override
    public void onReadClick(Subscribe subscribe) {
        if (subscribe.isBookStatus()) {
            MAStatistic.trackPoint("g1-14", subscribe.getId());
            openBook(subscribe);
        }

        super.onReadClick(subscribe);
    }

    private void openBook(Subscribe subscribe) {
        OpenBookTools openBookTool = new OpenBookTools(context);
        openBookTool.openBook(subscribe.getId(), subscribe.isAudioBook(), 4);
    }

    @Override
    public void onItemLongClick(final Subscribe subscribe) {
        ActivityUtil.openSubscribeWithFlag(context, subscribe, true, fromPosition);
        super.onItemLongClick(subscribe);
    }

    /**
     * The single associateView instance is filled with the words and added as a footer.
     */
    private void addAssociateFooter(List<String> words) {
        fillLabels(associateView, words);

        listView.setFooterDividersEnabled(true);
        listView.addFooterView(associateView);
    }

    /**
     * Hides the parent when every result is shown or there are no words; otherwise replaces its
     * children with a freshly inflated label block.
     */
    private void fillAssociate(ViewGroup parent, List<String> words, boolean bAll) {
        if (bAll || words == null || words.size() == 0) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            parent.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.search_asscate_container, null);
            fillLabels(view, words);
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions outside the adapter's count are ignored. Exact category words open a list, exact
     * book words save history with the id and open the book, other book words are searched.
     * Magazine words do nothing, and history words submit whatever the box currently holds.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long arg3) {
        if (index >= 0 && index < searchHintAdapter.getCount()) {
            SearchWord word = searchHintAdapter.getSearchWordAt(index);

            final String keyword = word.getSearchWord();

            if (word.isBookSearchWord()) {
                // 搜索结果，直接去书
                if (word.isExactCategorySearchWord()) {
                    MallCommonListActivity.startWithType(context, keyword, word.getSearchHref(), 6);

                } else if (word.isExactSearchWord()) {
                    final String accountId = PRISService.getInstance().getAccountId();
                    Subscribe book = new Subscribe(word.getSearchId(), null, 8);

                    if (word.isAudioBook()) {
                        book.setBookSmallType(21);

                        ManagerSearch.addSearchWordWithId(context, accountId, keyword, DataCategory.Book.name(), 21, word.getSearchId());
                        ActivityUtil.openSubscribe(context, book);
                    } else {
                        ManagerSearch.addSearchWordWithId(context, accountId, keyword, DataCategory.Book.name(), 0, word.getSearchId());

                        ActivityUtil.openSubscribe(context, book);
                    }
                } else {
                    searchHintAdapter.setSuppressPublish(true);
                    searchContent.setText(keyword);
                    searchContent.setSelection(keyword != null ? keyword.length() : 0);

                    submitSearch();
                }
            } else if (word.isMagazineSearchWord()) {
            } else {
                if (word.isHistory()) {
                    submitSearch();
                }
            }

        }
    }

    /**
     * Returns true only when the container was visible; it is then hidden and the animator returns
     * to displayedChild.
     */
    public boolean closeAssociate() {
        if (isAssociateShowing()) {
            associateContainer.setVisibility(View.GONE);
            viewAnimator.setVisibility(View.VISIBLE);
            viewAnimator.setDisplayedChild(displayedChild);

            return true;
        }

        return false;
    }

    /**
     * Dragging hides the keyboard; returning false lets the touched view handle the event as
     * usual.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                setKeyboardVisible(false);
                break;
        }

        return false;
    }

    public void setFinishPageListener(onFinishPageListener listener) {
        finishPageListener = listener;
    }

    public interface onFinishPageListener {
        void onFinishPage();
    }

    private View emptyView = null;
    private TextView emptyTitle = null;

    private FrameLayout associateLayout;

    private View recommendLabel;
    private RecyclerView recommendList;
    private BaseQuickAdapter recommendAdapter;
    private String recommendNextPage;

    private View associateContainer;

    /**
     * Shows the empty view in place of every other panel. Book without filters hides the filter
     * bar and loads recommendations, Book with filters shows the filter-specific title, and
     * categories other than Book and Baoyue show the report button. Offline, the view is centered
     * and a tap clears keyword and submits the box text again.
     */
    private void showEmptyResult() {
        if (viewAnimator != null) {
            viewAnimator.setVisibility(View.VISIBLE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (associateContainer != null) {
            associateContainer.setVisibility(View.GONE);
        }
        if (hotWordsWeb != null) {
            hotWordsWeb.setVisibility(View.GONE);
        }
        if (recommendList != null){
            recommendList.setVisibility(View.GONE);
        }
        if (recommendLabel != null){
            recommendLabel.setVisibility(View.GONE);
        }

        if (category == DataCategory.Baoyue) {
            emptyTitle.setText(getContext().getString(R.string.baoyue_search_empty_title,
                    searchContent.getText().toString()));
        } else if (category == DataCategory.Book) {
            findViewById(R.id.to_feed).setVisibility(View.GONE);
            if (hasActiveFilter()) {
                findViewById(R.id.search_empty_title_filter).setVisibility(View.VISIBLE);
            } else {
                navLayout.setVisibility(View.GONE);
                findViewById(R.id.search_empty_title_filter).setVisibility(View.GONE);

                loadRecommendBooks();
            }
        } else {
            findViewById(R.id.to_feed).setVisibility(View.VISIBLE);
            findViewById(R.id.search_empty_title_filter).setVisibility(View.GONE);
        }

        emptyView.findViewById(R.id.search_empty_sub_title).setVisibility(View.GONE);
        if (!PhoneUtil.isNetConnected(getContext())) {
            ((LinearLayout) emptyView.findViewById(R.id.home_page_search_empty)).setGravity(Gravity.CENTER);
            emptyView.findViewById(R.id.tv_search_no_network).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.tv_reload_data).setVisibility(View.VISIBLE);

            emptyView.findViewById(R.id.search_empty_title).setVisibility(View.GONE);
            emptyView.findViewById(R.id.iv_search_result_img).setVisibility(View.GONE);

            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    keyword = "";
                    submitSearch();
                }
            });
        } else {
            ((LinearLayout) emptyView.findViewById(R.id.home_page_search_empty)).setGravity(Gravity.CENTER_HORIZONTAL);
            emptyView.findViewById(R.id.iv_search_result_img).setVisibility(View.VISIBLE);

            emptyView.findViewById(R.id.tv_search_no_network).setVisibility(View.GONE);
            emptyView.findViewById(R.id.tv_reload_data).setVisibility(View.GONE);

            emptyView.findViewById(R.id.search_empty_title).setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(null);
        }
    }

    /**
     * 加载推荐书籍信息
     */
    private void loadRecommendBooks() {
        GetBaseRequest homeRequest = new PrisRequestGet<BaseResult<List<Subscribe>>>()
                .withSecret(channel.getType())
                .withConverter(new BaseConverter<ResponseEntity, BaseResult<List<Subscribe>>>() {
                    @Override
                    public BaseResult<List<Subscribe>> convert(ResponseEntity responseEntity) {
                        return LibraryParser.parseSubscribes(responseEntity.getJsonObject());
                    }
                })
                .withCallback(new BaseCallBack<BaseResult<List<Subscribe>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<Subscribe>> subscribeBaseResult) {
                        if (category != DataCategory.Book) {
                            recommendLabel.setVisibility(GONE);
                            recommendList.setVisibility(GONE);
                        } else {
                            List<Subscribe> subscribes = subscribeBaseResult.getData();
                            recommendNextPage = subscribeBaseResult.getNextUrl();
                            recommendLabel.setVisibility(VISIBLE);
                            recommendList.setVisibility(VISIBLE);
                            recommendList.setLayoutManager(new GridLayoutManager(context, 3));
                            recommendAdapter = new BaseQuickAdapter<Subscribe, BaseViewHolder>(R.layout.search_book_recommend_hot, subscribes) {
                                @Override
                                protected void convert(BaseViewHolder helper, final Subscribe item) {
                                    helper.getItemView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SubsInfoActivity.launch(mContext, item);
                                            MAStatistic.trackPoint("g1-30", item.getId(), statisticSource);
                                        }
                                    });

                                    ImageView bookCover = (ImageView) helper.getView(R.id.book_cover);
                                    ImageUtilNew.loadImage(mContext, bookCover, item.getSourceListCoverImage());

                                    helper.setText(R.id.book_title, item.getTitle());
                                    helper.setText(R.id.book_author, item.getBookAuthor());
                                }
                            };
                            if (!TextUtils.isEmpty(recommendNextPage)) {
                                recommendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                    @Override
                                    public void onLoadMoreRequested() {
                                        SearchView.this.loadMoreRecommend(recommendNextPage);
                                    }
                                }, recommendList);
                            }
                            recommendList.setAdapter(recommendAdapter);
                        }

                    }

                    @Override
                    public void onError(ResponseError error) {
                    }
                });
        if (getRequests != null) {
            getRequests.add(homeRequest);
        }
    }

    /**
     * 加载更多推荐书籍信息
     */
    private void loadMoreRecommend(String url) {
        GetBaseRequest homeRequest = new PrisRequestGet<BaseResult<List<Subscribe>>>()
                .withPath(url)
                .withConverter(new BaseConverter<ResponseEntity, BaseResult<List<Subscribe>>>() {
                    @Override
                    public BaseResult<List<Subscribe>> convert(ResponseEntity responseEntity) {
                        return    LibraryParser.parseSubscribes(responseEntity.getJsonObject());
                    }
                })
                .withCallback(new BaseCallBack<BaseResult<List<Subscribe>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<Subscribe>> subscribeBaseResult) {
                        if (category != DataCategory.Book) {
                            recommendLabel.setVisibility(GONE);
                            recommendList.setVisibility(GONE);
                        } else {
                            recommendNextPage = subscribeBaseResult.getNextUrl();
                            List<Subscribe> subscribes = subscribeBaseResult.getData();
                            recommendAdapter.addData(subscribes);
                            recommendAdapter.loadMoreComplete();
                            if (TextUtils.isEmpty(recommendNextPage) && recommendAdapter != null) {
                                recommendAdapter.setOnLoadMoreListener(null,recommendList);
                            }
                        }

                    }

                    @Override
                    public void onError(ResponseError error) {
                        if(recommendAdapter!=null){
                            recommendAdapter.loadMoreFail();
                        }
                    }
                });
        if (getRequests != null) {
            getRequests.add(homeRequest);
        }
    }


    /**
     * Hot-word path from the last reply, reused by getHotsRefresh.
     */
    private String hotWordsUrl;
    /**
     * Id of the pending refresh request, or -1; only the refresh branch of prisCallback compares
     * against it.
     */
    private int hotWordsRefreshId = -1;
    /**
     * Only Book is handled: the cached HTML is loaded straight away when present; otherwise a
     * spinner shows and the page is requested again.
     */
    private void loadHotWords(DataCategory dataCategory) {
        // 刷新, 先放上次的url过程
        if (hotWordsWeb != null) {
            switch (dataCategory) {
                case Book: {
                    if (cachedHotHtml != null) {
                        hotWordsWeb.loadDataWithBaseURL(null, cachedHotHtml, "text/html", "utf-8", null);
                        hideLoading();
                    } else {
                        showLoading();

                        String noPrefixURL = "https://m.yuedu.163.com/special/0021980G/searchtagcloud.html";
                        hotWordsRequestId = PRISAPI.getInstance().submitCategoryPairRequest(noPrefixURL, getHotUrl(), category, false);
                    }

                    break;
                }

            }

        }

    }

    /**
     * Only labels whose tag is a String start a search for that text.
     */
    @Override
    public void onLabelClick(View label) {
        if (label.getTag() instanceof String) {
            String subName = (String)label.getTag();
            searchHintAdapter.setSuppressPublish(true);
            searchContent.setText(subName);
            searchContent.setSelection(subName.length());
            searchFor(subName);

            PrisStatistic.logEvent(4111,  "MainSearch", subName);
        }
    }

    // 添加高度
    private void fillLabels(View view, List<String> nameList) {
        PrisLabelsView labelView = (PrisLabelsView) view.findViewById(R.id.labelview);
        if (labelView != null) {
            labelView.setLabels(nameList, nameList);
            labelView.setLabelClickListener(this);
            labelView.setLabelViewResId(R.layout.discover_lable_view_layout);
            labelView.setFixHeight(getResources().getDimensionPixelSize(R.dimen.discover_mall_single_book_model_item_label_height_size));
            labelView.setLableItemTextSize(getResources().getDimensionPixelSize(R.dimen.disover_mall_item_label_text_size));
            labelView.setChildBg(R.drawable.discover_label_bg_selector);
            labelView.setLabelPadding(getResources().getDimensionPixelSize(R.dimen.search_asscate_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.search_asscate_padding), 0);
        }
    }

    /**
     * Sends the refresh flag, so the reply takes the refresh branch of prisCallback and rebuilds
     * the word cloud by script.
     */
    private void getHotsRefresh() {
        switch (category) {
            case Book: {
                if (TextUtils.isEmpty(hotWordsUrl)) {
                    hotWordsUrl = getHotUrl();
                }

                String noPrefixURL = "https://m.yuedu.163.com/special/0021980G/searchtagcloud.html";
                hotWordsRefreshId = PRISAPI.getInstance().submitCategoryPairRequest(noPrefixURL, hotWordsUrl, category, true);
                break;
            }

        }
    }

    /**
     * Returns "book" for the Book category and an empty string for any other.
     */
    private String getStatisticType() {
        String receivedType = "";

        switch (category) {
            case Book:
                receivedType = "book";
                break;
        }

        return receivedType;
    }



    /**
     * Example body for "abc" with hot sort and other defaults:
     * {"keyword":"abc","wordCount":0,"bookStatus":0,"pay":0,"channel":0,"sort":2}, plus an "ids"
     * array when book ids are given. The request is recorded in postRequests for cancellation, and
     * a JSONException is only printed.
     */
    public void requestSearchResult(final String key, String nextUrl, List<String> bookIds) {
        try {
            // request body
            JSONObject data = new JSONObject();
            data.put("keyword", key);
            data.put("wordCount", getCheckedBookNumberValue());
            data.put("bookStatus", getCheckedBookStatusValue());
            data.put("pay", getCheckedBookPriceValue());
            data.put("channel", getCheckedChannelValue());
            data.put("sort", getCheckedSortValue());
            if (bookIds != null && bookIds.size() > 0) {
                JSONArray ids = new JSONArray();
                for (String bookid : bookIds) {
                    ids.put(bookid);
                }
                data.put("ids", ids);
            }
            PostBaseRequest savePostRequest = new PrisRequestPost<BookSearchResult>()
                    .withGroupPair(nextUrl,  data.toString())
                    .withConverter(new BaseConverter<ResponseEntity, BookSearchResult>() {
                        @Override
                        public BookSearchResult convert(ResponseEntity entity) {
                            JSONObject body = entity.getJsonObject();
                            if (body != null) {
                                return new BookSearchResult(body);
                            }
                            // A reply without a JSON body becomes null, which onSearchResult
                            // handles by hiding the spinner.
                            return null;
                        }
                    })
                    .withCallback(new BaseCallBack<BookSearchResult>() {
                        @Override
                        public void onSuccess(BookSearchResult result) {
                            onSearchResult(result);
                        }

                        @Override
                        public void onError(ResponseError error) {
                            onSearchError(error);
                        }
                    });
            if (postRequests != null) {
                postRequests.add(savePostRequest);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Used for first and later pages alike: clears loading, shows the empty result and a toast.
     */
    private void onSearchError(ResponseError error) {
        Log.d("search_result", error.toString());
        hideLoading();
        loading = false;
        showEmptyResult();
        ToastUtils.showToast(context, R.string.subs_not_items);
    }

    /**
     * Local shelf items go in after the server items marked as on the shelf. Example: with two
     * such items, they are inserted at index 2. localShelfItems is consumed once, and nothing is
     * merged into an empty server list.
     */
    private BookSearchResult mergeShelfItems(BookSearchResult result) {
        if (localShelfItems != null && !localShelfItems.isEmpty() && result != null && !result.getBooks().isEmpty()) {
            int insert = 0;
            for ( BookSearchItem book : result.getBooks()) {
                insert = book.isOnBookShelf() ? ++insert : insert;
            }
            result.getBooks().addAll(insert, localShelfItems);
            localShelfItems = null;
        }
        return result;
    }

    /**
     * Example: books a and b on the shelf and c not give [header, a, b, header, c]. A store header
     * always goes at the shelf count, and a second header at index 0 only when that count is above
     * 0.
     */
    private BookSearchResult addSectionHeaders(BookSearchResult result) {
        if (result != null && !result.getBooks().isEmpty()) {
            int insert = 0;
            for (BookSearchItem item : result.getBooks()) {
                if (item.isOnBookShelf()) {
                    insert++;
                }
            }
            result.getBooks().add(insert, createHeaderItem("书城"));
            if (insert > 0) {
                result.getBooks().add(0, createHeaderItem("我的书架"));
            }
        }
        return result;
    }
    /**
     * Header rows carry only a title and the selected flag.
     */
    private BookSearchItem createHeaderItem(String text) {
        BookSearchItem item = new BookSearchItem();
        item.setSelected(true);
        item.setTitle(text);
        return item;
    }

    /**
     * A null reply only hides the spinner. Otherwise the first page is merged and given headers,
     * and paging and corrections are stored. The adapter is built once, the suggestion block is
     * toggled, and an empty first page shows the empty view while any other page is appended.
     */
    private void onSearchResult(BookSearchResult result) {
        loading = false;
        boolean all = true;
        if (result == null) {
            hideLoading();
        } else {
            if (needRefresh) {
                result =addSectionHeaders(mergeShelfItems(result));
            }
            if (needRefresh && !result.hasPage()
                    && result.getBooks().size() <= 0
            ) {
                noResults = true;
            } else {
                noResults = false;
            }

            nextPageUrl = result.getPageText();
            correctWords = result.getCorrectWords();

            if (correctWords.size() > 0 && !TextUtils.isEmpty(correctWords.get(0))) {
                String correctWord = correctWords.get(0);
                boolean fromNight = PRISActivitySetting.isNightModeEnabled(context);

                if (fromNight) {
                    correctView.setText(
                            Html.fromHtml(getResources().getString(R.string.home_page_search_correct_black, correctWord)));
                } else {
                    correctView.setText(
                            Html.fromHtml(getResources().getString(R.string.home_page_search_correct, correctWord)));
                }

                correctView.setVisibility(View.VISIBLE);
            } else {
                correctView.setVisibility(View.GONE);
            }

            if (resultAdapter == null) {
                resultAdapter = new SearchResultAdapter(context, getItemColumn(), !TextUtils.isEmpty(nextPageUrl));
                resultAdapter.setSearchWord(keyword);
                resultAdapter.setSearchMode(true);
                resultAdapter.setItemClickListener(this);
                resultAdapter.setViewClickListener(this);
                resultAdapter.setBookIds(addedIds);
                resultAdapter.setViewType(5);

                // Adding a footer before setAdapter and removing it after lets the ListView wrap
                // the adapter, so addAssociateFooter can add footers later.
                listView.addFooterView(associateView);
                listView.setAdapter(resultAdapter);
                listView.removeFooterView(associateView);
            }

            if (result != null && result.getBooks().size() != 0) {
                all = false;
            }

            fillAssociate(associateLayout, suggestedLabels, all);

            if (needRefresh && (result == null || result.getBooks().size() == 0)) {
                showNoResult();
            } else {
                navLayout.setVisibility(View.VISIBLE);
                loading = false;
                resultPosition = -1;
                hideLoading();
                this.hintShown = false;
                if (noResults) {
                    emptyTipHeader.setContentVisibility(View.VISIBLE);
                } else {
                    emptyTipHeader.setContentVisibility(View.GONE);
                }
                resultAdapter.addResults(result);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (recommendList != null) {
                    recommendList.setVisibility(View.GONE);
                }
                if (recommendLabel != null) {
                    recommendLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the adapter, shows the empty view, hides the list and resets the loading state.
     */
    private void showNoResult() {
        if (resultAdapter != null) {
            resultAdapter.clearResults();
        }

        showEmptyResult();
        listView.setVisibility(View.GONE);
        loading = false;
        resultPosition = -1;
        hideLoading();
    }

    /**
     * Matches shelf books by name, pinyin or the getCover value containing the trimmed term, on a
     * background thread. It stores the local items for mergeShelfItems, then posts the server
     * search with the ids from getNonLocalBookIds.
     */
    private class SearchBookTask extends AsyncTask<Void, Void, List<SearchBook>> {
        String keyword;
        public SearchBookTask(String word) {
            keyword = word;
        }
        @Override
        protected List<SearchBook> doInBackground(Void... params) {
            List<SearchBook> bookShelfArray = ModuleServiceManager.getInstance().getBookShelfService().getAllShelfData();
            List<SearchBook> searchBooks = new ArrayList<>();
            for(SearchBook sb : bookShelfArray) {
                String pinyin = PinYin.getInstance().toPinYin(ContextUtil.getContext(), sb.getBookName());
                String originalName = sb.getBookName();
                if (PinYin.matches(keyword, originalName, pinyin)) {
                    searchBooks.add(sb);
                } else {
                    String author = sb.getCover();
                    if (!TextUtils.isEmpty(author) && author.indexOf(keyword.trim()) >= 0) {
                        searchBooks.add(sb);
                    }
                }
            }
            localShelfItems = toLocalSearchItems(searchBooks);
            return searchBooks;
        }

        @Override
        protected void onPostExecute(List<SearchBook> result) {
            requestSearchResult(keyword, null, getNonLocalBookIds(result));
        }
    }
    private List<PostBaseRequest> postRequests;
    List<BookSearchItem> localShelfItems;
    /**
     * Returns ids of matched books that are not voice-reading, or null when nothing matched, in
     * which case no "ids" array is sent.
     */
    public List<String> getNonLocalBookIds(List<SearchBook> localBooks) {
        List<String> bookIds = null;
        if (localBooks != null && localBooks.size() != 0) {
            bookIds = new ArrayList<>();
            for (SearchBook book : localBooks) {
                if (!book.isVoiceReading()) {
                    bookIds.add(book.getBookId());
                }
            }
        }

        return bookIds;
    }
    /**
     * Only voice-reading matches become items, marked as on the shelf and checked, with extra info
     * from the file type. Returns null for no matches and an empty list when none are
     * voice-reading, which mergeShelfItems then skips.
     */
    private List<BookSearchItem> toLocalSearchItems(List<SearchBook> result) {
        List<BookSearchItem> searchItems = null;
        if (result != null && result.size() > 0) {
            searchItems = new ArrayList<>();
            for (SearchBook book : result) {
                if (book.isVoiceReading()) {
                    BookSearchItem item = new BookSearchItem();
                    LocalBook localBook = ModuleServiceManager.getInstance().getReadBookService().getLocalBookInfo(book.getBookId());
                    if (localBook != null) {
                        String fileName = localBook.getFileName();
                        item.setExtraInfo(Util.getLastSegment(MimeType.fromFileName(fileName).getName()));
                    }
                    item.setBookId(book.getBookId());
                    item.setTitle(book.getBookName());
                    item.setAuthor(book.getCover());
                    item.setAnchor(book.getFilePath());
                    item.setCover(book.getAuthor());
                    item.setBookType(0);
                    item.setChecked(true);
                    item.setOnBookShelf(1);
                    searchItems.add(item);
                }
            }
        }
        return searchItems;
    }
}
