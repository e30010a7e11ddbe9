/*
 * Shows the signed-in user's bookshelf as either a pull-to-refresh list or a grid, each topped by
 * an ad header, and switches between a grouped shelf view and a view of local or uploaded books.
 * Data comes from ShelfManager: refreshShelfData pulls grouped tags into whichever adapter matches
 * mViewMode, and the show* methods make exactly one of content, loading, empty-shelf or empty-hint
 * visible. Shelf syncs go through PRISAPI, and their request ids are added to mRequestIds, one
 * list shared by the adapters and the group dialog. PRIS broadcasts, download progress, visibility
 * changes and lifecycle calls all funnel into the same redraw paths. A recommend popup is fetched
 * at startup and shown later from onPageShow.
 */
package com.netease.pris.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.bookshelf.ad.HomeBookAdvertiseHeadView;
import com.netease.category.R;
import com.netease.config.PrefConfig;
import com.netease.fragment.MainGridFragment;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.ShelfPopRecommendBook;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.bookshelf.view.BookRecommendPopWindow;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ICallBack;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.adapter.ShelfGridAdapter;
import com.netease.pris.activity.adapter.ShelfListAdapter;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookMenuPopWindow;
import com.netease.pris.activity.view.BookOperateGroupPopWindow;
import com.netease.pris.activity.view.BookOperatePopWindow;
import com.netease.pris.activity.view.ShelfFilterPopWindow;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshGridWithHeaderView;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.base.view.GridViewWithHeaderAndFooter;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.fragments.adapters.PrisHomePagesFragmentAdapter;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.TabPageIndicator;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookShelfFragment extends MainGridFragment implements View.OnClickListener, PrisFonts.PrisFontChangeListener {
    /**
     * Minimum gap between automatic shelf syncs in onResume: 15 * 60 * 1000 = 900000 ms, so a
     * resume 10 minutes (600000 ms) after the last sync does not sync again.
     */
    private static final long REQUEST_REFRESH_SYNC_INTERVAL = 15 * 60 * 1000;

    /**
     * Static, so it is shared by every instance for the life of the process; it is only ever set
     * to true, by refreshFromServer, after which autoRefresh, onPageShow and the pending-book
     * scroll stop acting.
     */
    public static boolean sDataLoaded = false;
    private Context mContext;
    /**
     * Time of the last sync request, or of creation; onResume compares it against
     * REQUEST_REFRESH_SYNC_INTERVAL.
     */
    private long mLastRefreshTime;
    private LayoutInflater mInflater;

    /**
     * Book shelf fragment root view
     */
    private View mRootView;

    /**
     * The root container view of mRootView
     */
    private RelativeLayout mContainerLayout;

    private View mLoadingView;

    /**
     * Pull to refresh list view
     */
    private PullToRefreshListView mListRefreshView;

    /**
     * Pull to refresh grid view
     */
    private PullToRefreshGridWithHeaderView mGridRefreshView;

    /**
     * Tag to scroll to when the shelf is resumed
     */
    private HomeBookCellTag mPendingOpenTag;

    /**
     * List view object
     */
    private ListView mListView;

    /**
     * List adapter
     */
    private ShelfListAdapter mListAdapter;

    /**
     * Ad banner added as the first header row of whichever list or grid exists; it is recreated on
     * every mode switch and nulled on release, so every use is null-checked.
     */
    private HomeBookAdvertiseHeadView mAdvertiseHeadView;

    /**
     * Grid view object
     */
    private GridViewWithHeaderAndFooter mGridView;

    /**
     * Grid adapter
     */
    private ShelfGridAdapter mGridAdapter;

    /**
     * Shown by showEmptyShelfState when the whole shelf has no books; its empty_tv child opens
     * main page 1001.
     */
    private View mEmptyShelfView;

    /**
     * Local/Shelves tag view
     */
    private TextView mTagView;

    /***
     * Pop window to operat the book item
     */
    private BookOperatePopWindow mOperatePopWindow;

    /***
     * Pop window to operat the group in the shelf
     */
    private BookOperateGroupPopWindow mOperateGroupPopWindow;

    /**
     * Pop window to set the list mode
     */
    private BookMenuPopWindow mMenuPopWindow;

    /**
     * Pop window to switch the shelf tab
     */
    private ShelfFilterPopWindow mFilterPopWindow;

    /**
     * Pop window to show recommend book
     */
    private BookRecommendPopWindow mRecommendPopWindow;

    /**
     * Group ordered groups and tags
     */
    private List<HomeBookCellTag> mShelfTags;

    /**
     * All book tags in the shelf
     */
    private List<HomeBookCellTag> mAllBookTags;

    /**
     * The download process listener
     */
    private ProcessListener mProcessListener = new ProcessListener() {
        @Override
        public int onProcess(int type, Object data) {
            // A whole-book download reports "bookId|percent|bytes|true" (a chapter's adds its id);
            // the cell's bar, tagged with the book id while it downloads, takes the percent.
            final String[] parts = data instanceof String ? ((String) data).split("\\|") : null;
            // split takes a regex, so the pipe is escaped; a chapter message has five parts and
            // fails the length check, so only whole-book progress reaches a bar. For
            // "abc|42|1024|true", the view tagged "abc" gets progress 42.
            if (parts != null && parts.length == 4 && "true".equals(parts[3])) {
                // The lookup and update run on the Looper of the thread that created mHandler
                // rather than on the caller's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View bar = getView() != null ? getView().findViewWithTag(parts[0]) : null;
                        if (bar instanceof ProgressBar) {
                            ((ProgressBar) bar).setProgress(Integer.parseInt(parts[1]));
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Register prisCallback to get callback msg
     */
    private PRISCallback mPRISCallback = new PRISCallback() {
        @Override
        public void onBroadcastLoaded(int id, BroadcastData data) {
            // ShelfManager's shelf changes (books, pins, groups, list) redraw the shelf now if it
            // is on screen, else on its next show.
            switch (data.type) {
                // Other broadcast types are ignored. These four only mark the shelf stale; the
                // redraw waits until the fragment is both visible and resumed, and otherwise
                // setUserVisibleHint or onResume consumes the flag.
                case 48: case 49: case 51: case 54:
                    mPendingRefresh = true;
                    if (isUserVisible && isResumed()) {
                        onPendingRefresh();
                    }
                    break;
            }
        }
    };

    /**
     * Set by the broadcast callback, which is registered in initViews, so it can only be true once
     * the views exist; it is cleared by onPendingRefresh.
     */
    private boolean mPendingRefresh;

    /**
     * Clears the flag first, then reloads grouped data. In local mode, refreshLocalView runs
     * afterwards and overwrites the grouped tags that refreshShelfData just put into the adapter,
     * so the order matters.
     */
    private void onPendingRefresh() {
        mPendingRefresh = false;
        refreshShelfData();
        if (!isGroupMode) {
            refreshLocalView();
        }
    }

    /**
     * Inflated lazily from the vs_empty_view stub the first time showEmptyHint runs; null until
     * then.
     */
    private View mEmptyView;

    private RelativeLayout mLlMenu;

    private LinearLayout mLlFilter;

    /**
     * Shelf view mode
     * 1: list; 2: grid
     */
    private int mViewMode;

    private BookGroupDialog mGroupDialog;
    /**
     * Compared against the stored per-account time in saveLastReadTime; nothing in this class
     * assigns it, so it stays 0 unless set elsewhere.
     */
    private long lastReadTime;
    /**
     * Mirrors the last setUserVisibleHint value; it gates broadcast redraws, ad playback and
     * pending refreshes in onResume.
     */
    private boolean isUserVisible;
    /**
     * true shows grouped shelf tags, false shows local and uploaded books; setGroupMode keeps it
     * in step with BookShelfConfig.
     */
    private boolean isGroupMode;

    /**
     * This same list instance is handed to the group dialog and to each adapter, so every sync id
     * appended in requestShelfSync is visible to them without further calls.
     */
    private LinkedList<Integer> mRequestIds = new LinkedList<>();
    /**
     * Network requests started here (the recommend fetch) are kept so onDestroy can cancel them;
     * created in initViews before loadRecommendBook runs.
     */
    private List<GetBaseRequest> mRequestList;
    private Map<Integer, List<HomeBookCellTag>> mTagsOfGroup;
    /**
     * Created on the thread that constructs the fragment and used for progress updates and delayed
     * scrolls.
     */
    private Handler mHandler = new Handler();
    /**
     * Start of the current visible period, in ms; 0 means the fragment has never been visible,
     * which suppresses the z-22 duration event.
     */
    private long mUserVisibleTime;
    /**
     * Last recommend response, kept for showRecommendPopWindow.
     */
    private ShelfPopRecommendBook recommendBook;

    /**
     * Passed to each adapter and to the group dialog so a tapped book cell can be opened with its
     * source view.
     */
    public interface OnOpenBookListener {
        void onOpenBook(HomeBookCellTag tagIndex, View vFrom);
    }

    private OnOpenBookListener onOpenBookListener;

    /**
     * Same wiring as OnOpenBookListener, for opening a book in speech mode.
     */
    public interface OnOpenBookSpeechListener {
        void onOpenBookSpeech(HomeBookCellTag tagIndex, View vFrom);
    }

    private OnOpenBookSpeechListener onOpenBookSpeechListener;
    private OpenBookTools bookTools;
    private TabPageIndicator tabIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is cached as the context for routing calls such as opening read
        // history.
        mContext = getActivity();
        // Starting the clock at creation means the 15-minute resync in onResume counts from when
        // the fragment was made, even before any sync.
        mLastRefreshTime = System.currentTimeMillis();
        PrisFontManager.getInstance().addFontChangeListener(this);
    }

    @Override
    @SuppressLint("InflateParams")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once per fragment instance and reused when the view is recreated,
        // so initViews and the listener binding run only once.
        if (null == mRootView) {
            mInflater = inflater;
            mRootView = inflater.inflate(R.layout.shelf_main_fragment, null);
            initViews();
            bindClickListeners();
        } else {
            // A View can have only one parent; detaching it from the old container avoids an
            // IllegalStateException when the new container adds it.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    /**
     * Order matters here: mInflater must already be set for the list or grid builders, the list or
     * grid must exist before refreshShelfData touches its adapter, and the broadcast callback is
     * registered only after the views it redraws exist.
     */
    private void initViews() {
        PrefConfig.setFirstOpenJumpToShelf(false);
        // 1 builds the list; any other value builds the grid.
        mViewMode = BookShelfConfig.getDisplayMode();
        createFadeAnimation();
        mContainerLayout = (RelativeLayout)mRootView.findViewById(R.id.ll_root);
        mLlMenu = (RelativeLayout)mRootView.findViewById(R.id.ll_menu);
        mLlFilter = (LinearLayout)mRootView.findViewById(R.id.main_filter);

        mTagView = (TextView) mRootView.findViewById(R.id.textView_title);
        mLoadingView = mRootView.findViewById(R.id.waiting_view);

        mEmptyShelfView = mRootView.findViewById(R.id.empty_view);
        View emptyClick = mEmptyShelfView.findViewById(R.id.empty_tv);
        if (emptyClick != null) {
            emptyClick.setOnClickListener(this);
        }

        // Created before the adapters because both adapter constructors take it.
        mOperatePopWindow = new BookOperatePopWindow(mRootView.findViewById(R.id.ll_root), getActivity().getWindow());
        mGroupDialog = new BookGroupDialog(getActivity(), R.style.PrisDialog);
        // Gives the dialog the shared sync-id list.
        mGroupDialog.setSelectedPositions(mRequestIds);
        // Every fresh view starts in grouped mode and writes shelf type 0 to config.
        setGroupMode(true);
        if (mViewMode == 1){
            initListView();
        } else {
            initGridView();
        }

        PRISAPI.getInstance().addCallback(mPRISCallback);
        PRISAPI.getInstance().addProcessListener(mProcessListener);
        mRequestList = new ArrayList<>();

        refreshShelfData();

        // Runs after refreshShelfData so autoRefresh can see whether the list or grid was made
        // visible or the empty state was shown.
        autoRefresh();

        // The recommend popup is only fetched for a logged-in account; showRecommendPopWindow
        // checks login again before showing.
        if(PRISService.getInstance().isLogin()){
            loadRecommendBook();
        }

        // One-time step on the app's first start: subscribes the channel id "-2000" and clears the
        // flag so it does not repeat.
        if(PrefConfig.isAppFirstStart()){
            List<String> channels = new ArrayList<>();
            channels.add("-2000");
            PRISAPI.getInstance().subscribeChannels(channels);
            PrefConfig.setAppFirstStart(false);
        }
    }

    private void createFadeAnimation() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(200L);
    }

    /**
     * The list or grid fills the container below the view with id line.
     */
    private RelativeLayout.LayoutParams createContentParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.line);
        return lp;
    }

    /**
     * Inflated without a parent, so any layout params on the banner's root are not applied from
     * the XML.
     */
    private HomeBookAdvertiseHeadView createAdHeadView() {
        return (HomeBookAdvertiseHeadView) mInflater.inflate(R.layout.home_book_advertisement_banner_layout, null, false);
    }

    @SuppressLint("InflateParams")
    private void initListView() {
        // The pull-to-refresh wrapper is inflated unattached and added to mContainerLayout at the
        // end, after its header and adapter are in place.
        mListRefreshView = (PullToRefreshListView) mInflater.inflate(R.layout.bookshelf_list_layout, null);
        mListRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });

        // The inner ListView receives the header and adapter; the wrapper only handles the pull
        // gesture, which runs refreshFromServer.
        mListView = mListRefreshView.getRefreshableView();
        mAdvertiseHeadView = createAdHeadView();
        mListAdapter = new ShelfListAdapter(getActivity(), mOperatePopWindow, this);
        mListAdapter.setGroupDialog(mGroupDialog);
        mListAdapter.setOnOpenBookListener(onOpenBookListener);
        mListAdapter.setOnOpenBookSpeechListener(onOpenBookSpeechListener);
        // The list adapter takes the shared sync-id list through setSelectedPositions, the grid
        // adapter through setDownloadIds.
        mListAdapter.setSelectedPositions(mRequestIds);

        // The header is added before setAdapter, which older ListView versions require;
        // loadShelfAd then fills it or hides its content.
        mListView.addHeaderView(mAdvertiseHeadView);
        loadShelfAd();
        mListView.setAdapter(mListAdapter);
        // Layout rule from createContentParams keeps the list below the line view.
        mContainerLayout.addView(mListRefreshView, createContentParams());
    }

    /**
     * Nulls every list field so the null checks in showContentState, refreshGroupedView and others
     * see only the grid after a mode switch; mViewMode is updated by the caller.
     */
    private void releaseListView() {
        mContainerLayout.removeView(mListRefreshView);
        // Detaches the refresh listener so the removed view no longer calls refreshFromServer.
        mListRefreshView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
        mListRefreshView = null;
        mListView = null;
        mListAdapter = null;
        mAdvertiseHeadView = null;
    }

    @SuppressLint("InflateParams")
    private void initGridView() {
        // Grid counterpart of initListView, built the same way.
        mGridRefreshView = (PullToRefreshGridWithHeaderView) mInflater.inflate(R.layout.bookshelf_grid_layout, null);
        mGridRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                refreshFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {}
        });

        mGridView = mGridRefreshView.getRefreshableView();
        mAdvertiseHeadView = createAdHeadView();
        mGridAdapter = new ShelfGridAdapter(getActivity(), mOperatePopWindow, this);
        mGridAdapter.setGroupDialog(mGroupDialog);
        mGridAdapter.setOnOpenBookListener(onOpenBookListener);
        mGridAdapter.setOnOpenBookSpeechListener(onOpenBookSpeechListener);
        // Same shared id list that the list adapter receives through setSelectedPositions.
        mGridAdapter.setDownloadIds(mRequestIds);

        // Added before the adapter, as for the list, so the banner is row 0 and
        // scrollToPendingBook adds one to its index.
        mGridView.addHeaderView(mAdvertiseHeadView);
        loadShelfAd();
        mGridView.setAdapter(mGridAdapter);
        mContainerLayout.addView(mGridRefreshView, createContentParams());
    }

    /**
     * Grid counterpart of releaseListView.
     */
    private void releaseGridView() {
        mContainerLayout.removeView(mGridRefreshView);
        mGridRefreshView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
        mGridRefreshView = null;
        mGridView = null;
        mGridAdapter = null;
        mAdvertiseHeadView = null;
    }

    /**
     * Init shelf data, process all tags or groups
     */
    private void refreshShelfData() {
        // ShelfManager is rebuilt in this order: groups first, then the shelf list from those
        // groups, and only then are the flat and ordered tag lists read back.
        mTagsOfGroup = ShelfManager.refreshShelfGroups();
        ShelfManager.updateShelfList(mTagsOfGroup);
        mAllBookTags   = ShelfManager.getShelfTags();
        mShelfTags = ShelfManager.getOrderedTags();
        // Assumes the adapter for the current mode exists; initViews builds it before this first
        // call.
        if(mViewMode == 1) {
            mListAdapter.setTags(mShelfTags);
            mListAdapter.notifyDataSetChanged();
        } else {
            mGridAdapter.setBookCells(mShelfTags);
            mGridAdapter.notifyDataSetChanged();
        }

        // Emptiness is judged on every book tag, not on the ordered top-level tags, so a shelf
        // whose books are all inside groups still counts as non-empty.
        if(mAllBookTags != null && mAllBookTags.size() > 0) {
            showContentState();
        } else {
            showEmptyShelfState();
        }
    }

    private void bindClickListeners() {
        mLlMenu.setOnClickListener(this);
        mLlFilter.setOnClickListener(this);
        mRootView.findViewById(R.id.ll_search).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_history).setOnClickListener(this);


        bookTools = new OpenBookTools(getActivity(), mContainerLayout);
        if (null != mGroupDialog) {
            mGroupDialog.setOnOpenBookListener(onOpenBookListener);
            mGroupDialog.setOnOpenBookSpeechListener(onOpenBookSpeechListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within the fast-click window are dropped before any
        // logging or navigation.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_menu:
                MAStatistic.logShelfMenuClick();
                MAStatistic.logEvent("b1-4");
                showMenuPopWindow();
                break;
            case R.id.ll_search:
                MAStatistic.logShelfSearchClick();
                MAStatistic.logEvent("b1-3");
                openSearch();
                break;
            case R.id.ll_history:
                BookShelfRouterUtil.openReaderHistory(mContext);
                MAStatistic.logReadHistoryClick();
                MAStatistic.logEvent("b1-52");
                break;
            case R.id.main_filter:
                MAStatistic.logShelfFilterClick();
                MAStatistic.logEvent("b1-2");
                showFilterPopWindow(mShelfTags);
                break;
            case R.id.empty_tv:
                MAStatistic.logEvent("b1-51");
                // Opens main page 1001 from the empty-shelf hint.
                MainGridActivity.startWithPage(getContext(), 1001);
                break;
        }
    }

    private void openSearch() {
        MAStatistic.logClickEvent("home_search_click","Navi", null);
        // Search is opened scoped to books on all channels, with 2 and the shelf title as its
        // origin arguments.
        SearchActivity.startFromChannel(getActivity(), DataChannel.All, DataCategory.Book, 2, "书架");
    }

    private void showFilterPopWindow(List<HomeBookCellTag> shelfTags) {
        // The popup is created once and reused; a showing instance is dismissed before it is shown
        // again with fresh tags.
        if (mFilterPopWindow == null) {
            mFilterPopWindow = new ShelfFilterPopWindow(getActivity());
        }

        if(mFilterPopWindow.isShowing()) {
            mFilterPopWindow.dismissPopup();
        }

        // The dismiss listener is set on every show and restores the window alpha that the popup
        // changes.
        mFilterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFilterPopWindow.restoreWindowAlpha();
            }
        });

        mFilterPopWindow.setGroupDialog(mGroupDialog);
        mFilterPopWindow.setTags(shelfTags);
        // Anchored to tabMain, with the activity's decor view passed as well.
        mFilterPopWindow.showAt(mRootView.findViewById(R.id.tabMain), getActivity().getWindow().getDecorView());
    }

    private void refreshFromServer() {
        // Records the sync time and sets the static flag before sending, so onResume's interval
        // check and autoRefresh see this sync even before it completes.
        mLastRefreshTime = System.currentTimeMillis();
        sDataLoaded = true;
        requestShelfSync();
    }

    private void requestShelfSync() {
        // The returned id is appended and never removed here; the shared list grows by one entry
        // per sync.
        int requestId = PRISAPI.getInstance().syncShelf();
        mRequestIds.add(requestId);
    }

    private void refreshGroupDialog() {
        // Only an open dialog that already has a group tag is refreshed.
        if (mGroupDialog != null && mGroupDialog.isShowing() && mGroupDialog.getCurrentTag() != null) {
            int gid = mGroupDialog.getCurrentTag().getData().getGid();
            // Looks up the group again by gid so the dialog shows the group's current children
            // after a shelf reload.
            HomeBookCellTag tag = ShelfManager.getTagsByGid().get(gid);
            mGroupDialog.updateList(tag);
        }
    }

    /**
     * Re-binds the grouped tags last loaded by refreshShelfData without reloading from
     * ShelfManager; used on resume and after a view-mode switch.
     */
    private void refreshGroupedView() {
        if (mViewMode == 1) {
            if (null != mListAdapter) {
                mListAdapter.setTags(mShelfTags);
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            if (null != mGridAdapter) {
                mGridAdapter.setBookCells(mShelfTags);
                mGridAdapter.notifyDataSetChanged();
            }
        }

        // Also writes shelf type 0 and sets the title to the shelves label.
        setGroupMode(true);
        mTagView.setText(getResources().getString(R.string.page_shelves));
        if(mAllBookTags != null && mAllBookTags.size() > 0) {
            showContentState();
        } else {
            showEmptyShelfState();
        }
    }

    private void refreshLocalView() {
        // Local mode bypasses mShelfTags and asks ShelfManager for local and uploaded books each
        // time.
        List<HomeBookCellTag> tags = ShelfManager.getLocalAndUploadTags();
        if(mViewMode == 1) {
            mListAdapter.setTags(tags);
            mListAdapter.notifyDataSetChanged();
        } else {
            mGridAdapter.setBookCells(tags);
            mGridAdapter.notifyDataSetChanged();
        }
        // An empty local view shows the lighter empty hint from the stub, not the empty-shelf view
        // used for grouped mode.
        if(tags != null && tags.size() > 0) {
            showContentState();
        } else {
            showEmptyHint();
        }

        // Writes shelf type 1 to config.
        setGroupMode(false);
        mTagView.setText(getResources().getString(R.string.local_file_tab_text));
    }

    /**
     * The four show* methods each leave exactly one of content, loading, empty shelf or empty hint
     * visible; the list and grid refs are null-checked because only one exists at a time.
     */
    private void showContentState() {
        if (mGridRefreshView != null) {
            mGridRefreshView.setVisibility(View.VISIBLE);
        }

        if (mListRefreshView != null) {
            mListRefreshView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.GONE);
        mEmptyShelfView.setVisibility(View.GONE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty-shelf view is shown for grouped mode when no books exist.
     */
    private void showEmptyShelfState() {
        if (mGridRefreshView != null) {
            mGridRefreshView.setVisibility(View.GONE);
        }
        if (mListRefreshView != null) {
            mListRefreshView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.GONE);
        mEmptyShelfView.setVisibility(View.VISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Used only by autoRefresh when no list or grid is visible, until the sync changes the state.
     */
    private void showLoadingState() {
        if (mGridRefreshView != null) {
            mGridRefreshView.setVisibility(View.GONE);
        }
        if (mListRefreshView != null) {
            mListRefreshView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyShelfView.setVisibility(View.GONE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides everything else and shows the local-mode empty hint.
     */
    private void showEmptyHint() {
        if (mGridRefreshView != null) {
            mGridRefreshView.setVisibility(View.GONE);
        }
        if (mListRefreshView != null) {
            mListRefreshView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.GONE);
        mEmptyShelfView.setVisibility(View.GONE);
        // Inflating a ViewStub replaces it in the hierarchy and makes the inflated view visible,
        // so a second findViewById would not find the stub; later calls reuse mEmptyView instead.
        if (mEmptyView == null) {
            mEmptyView = ((ViewStub)mRootView.findViewById(R.id.vs_empty_view)).inflate();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToTop() {
        // Scrolling waits 100 ms and picks list or grid by mViewMode at run time, not when the
        // scroll was posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mViewMode == 1) {
                    mListView.setSelection(0);
                } else {
                    mGridView.setSelection(0);
                }
            }
        }, 100L);
    }

    /**
     * The flag is persisted as 0 for grouped and 1 for local.
     */
    private void setGroupMode(boolean isGroupMode) {
        this.isGroupMode = isGroupMode;
        BookShelfConfig.setShelfType(isGroupMode ? 0 : 1);
    }

    /**
     * Runs only until the first sync has been requested. If a list or grid is visible, its refresh
     * view's own setRefreshing() is called. Otherwise (empty shelf or loading) the loading view is shown and a
     * sync is sent directly.
     */
    private void autoRefresh() {
        if (!sDataLoaded) {
            if (mGridRefreshView != null && mGridRefreshView.getVisibility() == View.VISIBLE) {
                mGridRefreshView.setRefreshing();
            } else if (mListRefreshView != null && mListRefreshView.getVisibility() == View.VISIBLE) {
                mListRefreshView.setRefreshing();
            } else {
                showLoadingState();
                refreshFromServer();
            }
        }
    }

    /**
     * Show operate group pop window
     *
     * @param tag The selected tag
     */
    public void showGroupOperate(HomeBookCellTag tag) {
        // Created lazily on first use and reused; a call made while the popup is already showing
        // is ignored.
        if (null == mOperateGroupPopWindow) {
            mOperateGroupPopWindow = new BookOperateGroupPopWindow(mRootView.findViewById(R.id.ll_root), getActivity().getWindow());
        }

        if (mOperateGroupPopWindow.isShowing())	{
            return;
        }

        // The book tags come from ShelfManager.selectTags using the tag's current selection state;
        // the target groups exclude the tag's own group.
        List<HomeBookCellTag> bookTags = ShelfManager.selectTags(tag,tag.isSelected());
        List<HomeBookCellTag> groupTags = ShelfManager.getOtherGroups(mShelfTags,tag);
        mOperateGroupPopWindow.setData(groupTags, bookTags);
        mOperateGroupPopWindow.showPopup(true);
    }

    /**
     * Show the menu pop window
     */
    private void showMenuPopWindow() {
        if(mMenuPopWindow == null) {
            mMenuPopWindow = new BookMenuPopWindow(getActivity());
        }

        if(mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismissMenu();
        }

        // Both listeners are set again on each show, so they use the fields as they are when the
        // menu is used.
        mMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuPopWindow.restoreWindowAlpha();
            }
        });

        // Switching mode rebuilds the content view: release the old one, build the other (which
        // reloads the ad header), then update mViewMode and re-bind data for the current group or
        // local mode.
        mMenuPopWindow.setOnMenuClickListener(new BookMenuPopWindow.OnMenuClickListener() {
            @Override
            public void onModeSelected(int viewMode) {
                // Picking the current mode does nothing.
                if(viewMode != mViewMode) {
                    // Any mode other than 2 takes the list branch and sets mode 1.
                    if(viewMode == 2) {
                        releaseListView();
                        initGridView();
                        mViewMode = 2;
                    } else {
                        releaseGridView();
                        initListView();
                        mViewMode = 1;
                    }
                    // The refresh runs after mViewMode is updated, because refreshGroupedView and
                    // refreshLocalView pick the adapter from it.
                    if (isGroupMode) {
                        refreshGroupedView();
                    } else {
                        refreshLocalView();
                    }
                }
            }
        });

        mMenuPopWindow.show(mRootView.findViewById(R.id.tabMain), getActivity().getWindow().getDecorView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before the view exists; the ad helpers null-check the header, and a pending
        // refresh can only be set once the views exist.
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Becoming visible starts timing; becoming hidden logs the elapsed ms as event z-22,
            // so visible at t and hidden at t + 30000 logs "30000".
            mUserVisibleTime = System.currentTimeMillis();
        } else {
            if (mUserVisibleTime > 0) {
                MAStatistic.logEvent("z-22", "6", "", "", "", "", "", String.valueOf(System.currentTimeMillis() - mUserVisibleTime));
            }
        }
        // A shelf change that arrived while hidden is applied as soon as the fragment becomes
        // visible.
        if (isVisibleToUser && mPendingRefresh) {
            onPendingRefresh();
        }
        if (isVisibleToUser) {
            resumeAd();
        } else {
            hideAd();
        }
        // Ad exposure is checked on every visibility change; analyseAdShow itself requires both
        // visible and resumed.
        analyseAdShow();
    }

    @Override
    public void onFontChanged(boolean isBigMode) {
        // Only the switch into big mode reapplies fonts; switching back leaves the views as they
        // are.
        if (isBigMode) {
            if (mAdvertiseHeadView != null) {
                PrisFonts.applyTypeface(mAdvertiseHeadView, PrisFontManager.getInstance().getTypeface());
            }
            if (null != mGroupDialog) {
                mGroupDialog.applyFont();
            }
        }
    }

    @Override
    public void applySkin() {
        super.applySkin();
        if (null != mAdvertiseHeadView) {
            mAdvertiseHeadView.applyTheme();
        }
        if (null != mGroupDialog) {
            mGroupDialog.applySkin();
        }
        notifyAdapters();
    }

    /**
     * Relies on the adapter for mViewMode being non-null, which initViews and the mode switch keep
     * true.
     */
    private void notifyAdapters() {
        if (mViewMode == 1) {
            mListAdapter.notifyDataSetChanged();
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A refresh requested through ShelfManager.needRefresh only calls autoRefresh, which does
        // nothing once sDataLoaded is true; the redraw and interval sync in the else branch are
        // skipped in that case.
        if(ShelfManager.needRefresh) {
            ShelfManager.needRefresh = false;
            autoRefresh();
        } else {
            if (isGroupMode) {
                refreshGroupedView();
            } else {
                refreshLocalView();
            }
            // Scrolling to a pending book happens only before the first sync request.
            if (!sDataLoaded){
                scrollToPendingBook();
            }

            refreshGroupDialog();
            // Sends a sync when at least REQUEST_REFRESH_SYNC_INTERVAL ms have passed since the
            // last one.
            if (System.currentTimeMillis() - mLastRefreshTime >= REQUEST_REFRESH_SYNC_INTERVAL) {
                refreshFromServer();
            }
        }

        // Runs after either branch, so a stale shelf is still redrawn when this resume follows a
        // broadcast.
        if (isUserVisible && mPendingRefresh) {
            onPendingRefresh();
        }
        if (isUserVisible) {
            resumeAd();
        }
        analyseAdShow();
    }

    /**
     * Finds the row of mPendingOpenTag among the tags currently shown (the tag itself, or its
     * group if it sits in one) and scrolls there; the tag is cleared only when mShelfTags is
     * non-empty.
     */
    private void scrollToPendingBook() {
        if (mShelfTags != null && mShelfTags.size() > 0) {
            if (mPendingOpenTag != null) {
                int pos = -1;
                // In grouped mode the row index equals the index in mShelfTags.
                if (isGroupMode) {
                    if (mPendingOpenTag.isInGroup()) {
                        pos = mShelfTags.indexOf(mPendingOpenTag.getGroupTag());
                    } else {
                        pos = mShelfTags.indexOf(mPendingOpenTag);
                    }
                } else {
                    // In local mode a filtered list is built: each ungrouped local or uploaded
                    // book, and each group with at least one such child, so indexOf gives the
                    // local view's row.
                    List<HomeBookCellTag> list = new ArrayList<>();
                    for (HomeBookCellTag bookTag : mShelfTags) {
                        // Each child of a group is cast to Book here.
                        if (bookTag.isGroup()) {
                            Group group = (Group)bookTag.getData();
                            for (IGroupable item : group.getChildren()) {
                                Book book = (Book)item;
                                if (book.isLocal() || book.isBookUpload()) {
                                    list.add(bookTag);
                                    break;
                                }
                            }
                        } else {
                            Book book = (Book)bookTag.getData();
                            if (book.isLocal() || book.isBookUpload()) {
                                list.add(bookTag);
                            }
                        }
                    }
                    if (mPendingOpenTag.isInGroup()) {
                        pos = list.indexOf(mPendingOpenTag.getGroupTag());
                    } else {
                        pos = list.indexOf(mPendingOpenTag);
                    }
                }

                // Any open group dialog is scrolled back to its top, whether or not a row is
                // found.
                clearGroupSelection();

                // A tag that is no longer shown gives -1, and the scroll is skipped.
                if (pos < 0) {
                    return;
                }
                pos++;    //必须加上顶部占位的ad view

                if (mViewMode == 1) {
                    mListView.setSelection(pos);
                } else {
                    // The grid selection is posted to the grid's own queue so it runs after
                    // pending layout; exceptions are caught and printed.
                    final int selection = pos;
                    mGridView.post(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                mGridView.setSelection(selection);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            mPendingOpenTag = null;
        }
    }

    /**
     * Only an open dialog with a current group is scrolled to position 0.
     */
    private void clearGroupSelection() {
        if (mGroupDialog != null && mGroupDialog.isShowing() && mGroupDialog.getCurrentTag() != null) {
            mGroupDialog.scrollToPosition(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped only when the fragment is visible, the same condition under which
        // onResume and setUserVisibleHint start it.
        if (isUserVisible) {
            hideAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and initViews, so broadcasts, progress and
        // font changes no longer reach this fragment.
        PRISAPI.getInstance().removeCallback(mPRISCallback);
        PRISAPI.getInstance().removeProcessListener(mProcessListener);
        PrisFontManager.getInstance().removeFontChangeListener(this);
        // Cancels every request started here and empties the list.
        if(mRequestList != null){
            for(GetBaseRequest request: mRequestList){
                request.cancel();
            }
            mRequestList.clear();
        }
        mProcessListener = null;
        if(bookTools != null){
            bookTools.release();
        }
        bookTools = null;
    }

    private void hideAd() {
        if (mAdvertiseHeadView != null) {
            mAdvertiseHeadView.stopPlay();
        }
    }

    private void resumeAd() {
        if (mAdvertiseHeadView != null) {
            mAdvertiseHeadView.startPlay();
        }
    }

    private void loadShelfAd(){
        // Category 33 is the default source for the shelf banner.
        AdItem item = PrisAdManager.getAdItemByCategory(33);

        String homeAdString = PrefConfig.getHomeBookChainInfo();
        // The stored chain-info string, when present, is parsed as an AdItemEx.
        if (!TextUtils.isEmpty(homeAdString)) {
            AdItemEx exItem = new AdItemEx(homeAdString);
            // The parsed item replaces the category item when there is no category item or it is
            // marked above; with a category item present and the parsed one not above, the
            // category item stays.
            if (item == null || exItem.isAboveAd()) {
                item = exItem;
            }

        }

        // With neither source the header stays in the list but its content is hidden and its data
        // cleared.
        if (item != null) {
            showAdContent();
            mAdvertiseHeadView.setAdData(item);
        } else {
            hideAdContent();
        }
    }

    /**
     * Clearing the data as well as hiding the content keeps an old ad from reappearing.
     */
    private void hideAdContent() {
        if (mAdvertiseHeadView != null) {
            mAdvertiseHeadView.setAdData(null);
            mAdvertiseHeadView.setContentViewVisible(View.GONE);
        }
    }

    private void showAdContent() {
        if (mAdvertiseHeadView != null) {
            mAdvertiseHeadView.setContentViewVisible(View.VISIBLE);
        }
    }

    @Override
    public int getSkinStyle() {
        // The skin style is read from the integer resource home_book_fragment_type.
        return getResources().getInteger(R.integer.home_book_fragment_type);
    }

    /**
     * Tapping this page's tab saves the read time, clears its new-message flag and scrolls to the
     * top.
     */
    public void onTabClick() {
        saveLastReadTime();
        scrollToTop();
    }

    @Override
    public void onPageShow() {
        // The recommend popup is tried only when a fetched recommendation set the show flag, and
        // only before the first sync.
        if (BookShelfConfig.isShowRecommend()) {
            if (!sDataLoaded) {
                showRecommendPopWindow();
            }
        }
    }

    /**
     * The stored time for the current account only moves forward: it is written only when
     * lastReadTime is greater.
     */
    private void saveLastReadTime() {
        String userId = PRISService.getInstance().getAccount();
        if(lastReadTime > PrefConfig.getLastRecordReadBookTime(userId)) {
            PrefConfig.setLastRecordReadBookTime(userId, lastReadTime);
        }
        // Clears the new-message mark on the tab whose position maps from page id 1000.
        if (tabIndicator != null) {
            tabIndicator.setNewMessageFlag(PrisHomePagesFragmentAdapter.getPositionForId(1000), false);
        }
    }

    private void loadRecommendBook(){

        // Default GET whose converter builds the model from the response JSON, or returns null
        // when the response has no JSON object.
        GetBaseRequest request = new PrisRequestGet<ShelfPopRecommendBook>()
                .withDefault()
                .setConverter(new BaseConverter<ResponseEntity, ShelfPopRecommendBook>(){
                    @Override
                    public ShelfPopRecommendBook convert(ResponseEntity entity) {
                        // The result is handed to onSuccess below.
                        JSONObject object=entity.getJsonData();
                        if (object != null) {
                            return (new ShelfPopRecommendBook(object));
                        }
                        return null;
                    }
                })
                .enqueue(new ICallBack<ShelfPopRecommendBook, ResponseError>() {
            @Override
            public void onSuccess(ShelfPopRecommendBook shelfPopRecommendBook) {
                // The response is kept even when it is not shown now, so showRecommendPopWindow
                // can use it later.
                recommendBook = shelfPopRecommendBook;
                long curTime = System.currentTimeMillis();
                // Requires non-empty start and end strings and at least one book; the times are
                // then parsed as longs and compared with System.currentTimeMillis.
                if(!TextUtils.isEmpty(shelfPopRecommendBook.getStartTime()) &&
                        !TextUtils.isEmpty(shelfPopRecommendBook.getEndTime()) &&
                        shelfPopRecommendBook.getBooks().size()>0) {
                    // Both strings must be numeric for the comparison that follows.
                    long popStartTime = Long.parseLong(shelfPopRecommendBook.getStartTime());
                    long popEndTime = Long.parseLong(shelfPopRecommendBook.getEndTime());
                    //与缓存中;时间不相同时，才能进行展示
                    if(!BookShelfConfig.getRecommendPeriod().equals(shelfPopRecommendBook.getStartTime()+shelfPopRecommendBook.getEndTime())){
                        // The window is recorded before the time check, so a given window is
                        // considered only once: start "1000" and end "2000" are checked as
                        // "10002000" on later fetches and do not pass again.
                        BookShelfConfig.setRecommendPeriod(shelfPopRecommendBook.getStartTime(), shelfPopRecommendBook.getEndTime());
                        //在同一时间返回，才能展示
                        if(curTime >= popStartTime && curTime <= popEndTime){
                            // The popup is created and the show flag set only when the current
                            // time falls within start to end inclusive; onPageShow then shows it.
                            if(mRecommendPopWindow == null){
                                mRecommendPopWindow = new BookRecommendPopWindow(mRootView.findViewById(R.id.ll_root), getActivity().getWindow());
                            }
                            // Read by onPageShow.
                            BookShelfConfig.setShowRecommend(true);
                        }
                    }
                }
            }

            @Override
            public void onError(ResponseError responseError) {

            }
        });
        // Tracked so onDestroy can cancel it.
        if(mRequestList != null) {
            mRequestList.add(request);
        }
    }

    /**
     * Shows the popup only when it exists and is hidden, the title and description are present,
     * there are exactly 3 books and the user is logged in; otherwise the show flag stays set for a
     * later attempt.
     */
    private void showRecommendPopWindow(){
        if(mRecommendPopWindow!=null && !mRecommendPopWindow.isShowing()
                && recommendBook!=null
                &&recommendBook.getTitle()!=null
                &&recommendBook.getDescription()!=null
                &&recommendBook.getBooks()!=null && recommendBook.getBooks().size() == 3 && PRISService.getInstance().isLogin()){
            mRecommendPopWindow.show(recommendBook.getTitle(), recommendBook.getDescription(), recommendBook.getBooks());
            BookShelfConfig.setShowRecommend(false);     //展示完成，将状态值归0
        }
    }

    /**
     * Logs x-36 whenever the page is visible and resumed, then reports exposure of the category 33
     * ad only when the chain-info ad is absent or not marked above.
     */
    private void analyseAdShow() {
        if (getUserVisibleHint() && isResumed()) {
            // This event is logged before any ad check, so it fires even when no ad is reported.
            MAStatistic.logEvent("x-36", new String[]{});
            final String homeAdString = PrefConfig.getHomeBookChainInfo();
            // An above-marked chain ad ends the method before any exposure is reported.
            if (!TextUtils.isEmpty(homeAdString)) {
                AdItemEx exItem = new AdItemEx(homeAdString);
                if (exItem.isAboveAd()) {
                    Log.d(BookShelfFragment.class.getSimpleName(),"activity isAboveAd, can not analyse ad show !");
                    return;
                }
            }

            // Exposure covers only the category 33 item; a chain ad shown by loadShelfAd in its
            // place is not reported here.
            AdItem item = PrisAdManager.getAdItemByCategory(33);
            if (item != null) {
                PrisAdUtil.reportAdExposure(item);
                MAStatistic.logEvent("b1-53", new String[]{"1", item.getId()});
                Log.d(BookShelfFragment.class.getSimpleName(),"analyse ad show event!");
            }
        }
    }
}
