/*
 * Shows the entry list of one subscription source, loading rows from a local cursor and refreshing
 * or paging them from the network through ArticleManager. onCreate reads the Subscribe and URL
 * from saved state, or from the intent plus the record PrisApp keeps from onPause, then findViews
 * picks a SubRefreshableListView or, for special topics, a PullToRefreshListView. bindAdapter
 * queries the cursor on loadThread and builds a MergeAdapter whose "list" entry depends on the
 * entry format. Each network request id is stored in requestIds, and dataListener matches
 * responses against it before updating nextUrl, the footer and the subscribe buttons. Scrolling
 * near the end calls loadNextPage, which follows nextUrl.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.LogUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.common.ui.SubscribeNavigator;
import com.netease.common.ui.TimeFormatter;
import com.netease.common.ui.ViewCleaner;
import com.netease.file.ImageFile;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.ImageUtils;
import com.netease.image.video.VideoManager;
import com.netease.pris.ArticleListener;
import com.netease.pris.ArticleManager;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.MergeAdapter;
import com.netease.pris.activity.adapter.AlbumListAdapter;
import com.netease.pris.activity.adapter.ArticleListAdapter;
import com.netease.pris.activity.adapter.CardListAdapter;
import com.netease.pris.activity.adapter.CursorAdapterBase;
import com.netease.pris.activity.adapter.MixedListAdapter;
import com.netease.pris.activity.adapter.QsListAdapter;
import com.netease.pris.activity.adapter.SerialListAdapter;
import com.netease.pris.activity.adapter.TopicListAdapter;
import com.netease.pris.activity.adapter.VideoListAdapter;
import com.netease.pris.activity.view.ActionSheet;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.ItemClickListener2;
import com.netease.pris.activity.view.SourceListLinearlayout;
import com.netease.pris.activity.view.SourcePanel;
import com.netease.pris.activity.view.SpecialTopicBanner;
import com.netease.pris.activity.view.newListStyle.SubRefreshableListView;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.analytics.StatHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.WeiboTextView;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.db.CursorProvider;
import com.netease.pris.db.SubscribeDao;
import com.netease.pris.forward.ShareLauncher;
import com.netease.pris.fragments.FeedStore;
import com.netease.pris.fragments.widgets.FeedNode;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.ProtocolUtils;
import com.netease.pris.provider.StatCodes;
import com.netease.pris.share.ShareHelper;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.ui.DialogHelper;
import com.netease.pris.utils.DisplayUtils2;
import com.netease.pris.utils.FeatureUtils;
import com.netease.pris.utils.ResourceUtils;
import com.netease.pris.utils.ShareTextUtils;
import com.netease.pris.utils.UrlUtils;
import com.netease.pris.wxapi.WxShare;
import com.netease.pris.yxapi.YxShare;
import com.netease.service.core.event.ServiceEvent;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.storage.cache.FileCache;
import com.netease.util.StringUtil;

import java.util.LinkedList;
import java.util.Vector;

/**
 * 资源页面的Activity
 */
@SuppressLint("NewApi")
public class SubsSourceActivity extends BaseActivity implements View.OnClickListener,
        SourceListLinearlayout.IRightDirectionListener, SubRefreshableListView.HeaderViewChangedListener,
        SubRefreshableListView.PullListener, ItemClickListener, ItemClickListener2 {

    public static final String TAG = "SubsSourceActivity";

    /**
     * Root content view whose background updateFooterColor and applyVideoStyle recolor for album
     * and video formats.
     */
    private View contentView;
    private View footerView;
    private ImageView editIcon;
    private ImageView newArticleBadge;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private Button bottomButton;
    private Button specialTopicButton;
    private View loadingOverlay;
    private Button retryButton;
    private View overlayView;
    /**
     * Background thread started by bindAdapter to query the cursor; interrupted and dropped in
     * onDestroy.
     */
    private Thread loadThread;
    private ViewStub offlineStub;
    private SourceListLinearlayout sourceListLayout;
    private SpecialTopicBanner specialTopicBanner;
    private View listHeaderView;
    /**
     * True when the source is shown without being subscribed: subscribeButton shows instead of
     * deleteButton, updateTitleAlpha swaps previewIcon, and refreshIfStale always takes its cached
     * branch. Cleared by onSubscribed and set again by onUnsubscribed.
     */
    private boolean isPreview;
    private ImageView previewIcon;
    private View subscribeButton;
    private View deleteButton;
    private ProgressBar progressSpinner;
    private View backButton;
    private View titleBarBackground;
    private View topBarBackground;
    private TextView refreshHintText;
    private TextView titleText;
    private ImageView backIcon;
    /**
     * Set true at the end of onCreate and false in onPause, so onResume rebinds VideoManager only
     * when coming back after a pause, not on first start.
     */
    private boolean isResumed;
    private SourcePanel sourcePanel;

    /**
     * Cleared in onDestroy.
     */
    LinkedList<Integer> cachedIds;

    /**
     * Stays null unless a menu is assigned; every use first checks FeatureUtils.hasOptionsMenu()
     * and non-null, then treats item 2 as the refresh action and item 3 as the subscribe action.
     */
    private Menu optionsMenu = null;

    /* 标记当前是否在加载网络 */
    private boolean isLoading = false;

    /**
     * When true, the next onResume clears it and scrolls the list back toward savedPosition.
     */
    private boolean needsScrollRestore = false;

    // 标记是否需要重新查询游标
    private boolean needsRequery = false;

    // 本页面是否处于被销毁并恢复的状态
    private boolean isRestoredState = false;

    /**
     * Id of the most recent ArticleManager request; each one is also pushed into requestIds so
     * callbacks can recognise it.
     */
    private int requestId = 0;

    // 用于被销毁界面恢复的时候，列表滚动到之前的位置
    private int savedPosition = 0;

    /**
     * elapsedRealtime of the last next-page request or next-page response; loadNextPage ignores
     * calls within 1500 ms of it.
     */
    private long lastLoadTime = 0;

    /**
     * URL of the first page, taken from the intent or saved state and used for every full refresh.
     */
    private String url = null;

    /**
     * Href of the feed's EPageNext link, or null when there is no further page; every refresh
     * clears it and onListLoaded sets it again.
     */
    private String nextUrl = null;

    /**
     * String resource passed to TimeFormatter together with the update time for the
     * refresh-complete label.
     */
    private String pageTitle = null;
    /**
     * Template read from the first page's feed metadata, or from the offline subscribe's template
     * param; kept across restarts through saved state.
     */
    private String template = null;

    /**
     * Saved and restored with the instance state alongside lastArticlePos and lastListPos.
     */
    private String lastArticleId = null;
    private int lastArticlePos = -1;
    /**
     * First visible list position remembered on pause or save, or read from the PrisApp record; -1
     * means none. bindAdapter moves a positive value into savedPosition once.
     */
    private int lastListPos = -1;

    private Context context = null;

    private Subscribe subscribe = null;
    /**
     * Ids of requests this screen sent and still expects an answer for; set to null in onDestroy.
     */
    private LinkedList<Integer> requestIds = new LinkedList<Integer>();

    /**
     * Used for ordinary sources; stays null for special topics, which use pullListView instead, so
     * code checks both.
     */
    private SubRefreshableListView listView = null;

    private PullToRefreshListView pullListView = null;

    /**
     * Null until loadThread's UI runnable builds it, and again after resetAndRefresh; the value
     * returned by updateVisibility("list", 0) is used as the list's CursorAdapterBase.
     */
    private MergeAdapter adapterGroup = null;
    /**
     * Cursor queried by loadThread and shared with the adapter; unregistered and closed in
     * onDestroy.
     */
    private Cursor cursor = null;

    private Handler handler = new Handler();

    /**
     * False in no-image mode; passed to the article, serial and Qs adapters.
     */
    private boolean imageLoadEnabled = false;

    // 打开来源
    private int openFrom = -1;

    /**
     * Extra pixels added to the measured title bar height to get the distance over which the title
     * bar fades in.
     */
    private int titleBarHeight = 0;

    /**
     * Set by refreshList and passed to refreshFromNet by the next pull refresh, which then resets
     * it to false.
     */
    private boolean forceRefresh = false;

    /**
     * Watches the list cursor and hides overlayView once loading is under way. It only counts
     * changes while the overlay is already GONE; on the second or later counted change during a
     * load it sets GONE and resets the count. Example: two changes while not loading leave the
     * count at 2, so the next change during a load resets it at once. onDestroy sets the observer
     * to null, which loadThread checks before using its cursor.
     */
    private ContentObserver cursorObserver = new ContentObserver(new Handler()) {
        private int changeCount = 0;

        @Override
        public void onChange(boolean selfChange) {
            if (overlayView == null) {
                return;
            }
            if (View.GONE == overlayView.getVisibility()) {
                changeCount++;
                if (changeCount >= 2 && isLoading) {
                    overlayView.setVisibility(View.GONE);
                    changeCount = 0;
                }
            }
        }

    };

    /**
     * Forwards taps to openItem; bindClickListeners does not install it for album or video
     * formats.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            openItem(position);
        }
    };

    /**
     * Last alpha given to updateTitleAlpha; the icon fade-in runs only when this was below 1 and
     * the new alpha is 1.
     */
    private float scrollProgress = 0.0f;

    /**
     * Drives the title bar fade from the list header's position and starts next-page loads when
     * the list nears its end.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Once any row past the header is first visible, the header has scrolled away and the
            // bar is fully opaque.
            if (listHeaderView != null) {
                if (firstVisibleItem > 0) {
                    updateTitleAlpha(1.0f);
                    return;
                }
                // Header top is 0 at rest and grows negative as the list scrolls up.
                int offset = listHeaderView.getTop();
                // This local shadows the field of the same name, which is why the field is read
                // through SubsSourceActivity.this.
                int titleBarHeight = titleBarBackground.getMeasuredHeight()
                        + SubsSourceActivity.this.titleBarHeight;
                int[] titleLoc = new int[2];
                titleBarBackground.getLocationInWindow(titleLoc);
                // The title text appears, with a 200 ms fade, once the bottom of the title bar
                // passes the header title's window position, and hides again when it does not.
                if (titleLoc[1] + titleBarBackground.getMeasuredHeight() > listView
                        .getHeadTitleLocationInWindow()) {
                    if (titleText.getVisibility() != View.VISIBLE) {
                        titleText.setVisibility(View.VISIBLE);
                        AlphaAnimation titleAnim = new AlphaAnimation(0.1f,
                                1.0f);
                        titleAnim.setDuration(200);
                        titleText.startAnimation(titleAnim);
                        titleAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation aninmation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation aninmation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation aninmation) {
                                        titleText.clearAnimation();
                                    }
                                });
                    }
                } else if (titleText.getVisibility() != View.INVISIBLE) {
                    titleText.setVisibility(View.INVISIBLE);
                }
                // Alpha is the scrolled distance over the fade distance. Example: a fade distance
                // of 150 px with the header top at -75 gives 0.5; at -200 the distance is exceeded
                // and alpha is 1.
                if (Math.abs(offset) <= titleBarHeight) {
                    float alpha = (float) Math.abs(offset) / titleBarHeight;
                    updateTitleAlpha(alpha);
                } else {
                    updateTitleAlpha(1.0f);
                }
            }
            // While the footer's retry view is showing after a network error, scrolling must not
            // start another load; the retry button does that.
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                return;
            }
            if (totalItemCount > 0) {
                // Triggers within one row of the end. Example: first 10, 8 visible and 19 total
                // gives 19 >= 19, so loading starts one row early.
                if ((firstVisibleItem + visibleItemCount + 1) >= totalItemCount) {
                    // Offline sources never page: the offline footer replaces the load-more row.
                    if (subscribe.isFromOffline()) {
                        offlineStub.setVisibility(View.VISIBLE);
                        loadMoreLayout.setVisibility(View.GONE);
                        return;
                    }
                    // For format 16384 the bottom button is hidden only when the list has no
                    // content rows; contentCount stays -1 if the adapter is not a
                    // HeaderViewListAdapter, which counts as having content.
                    if (subscribe.getEntryStatus_Format() == 16384) {
                        ListAdapter listAdapter = listView.getAdapter();
                        int contentCount = -1;
                        if (listAdapter instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listAdapter;
                            contentCount = totalItemCount - headerAdapter.getHeadersCount()
                                    - headerAdapter.getFootersCount();
                        }
                        if (contentCount == 0) {
                            bottomButton.setVisibility(View.GONE);
                        } else {
                            bottomButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Pages only when no load is running and the list adapter has rows;
                    // loadNextPage also throttles by time and needs nextUrl.
                    if (!isLoading && adapterGroup != null
                            && adapterGroup.updateVisibility("list", 0).getCount() > 0) {
                        loadNextPage();
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Repeats the end-of-list checks when scrolling settles, but here the last visible row
            // must be exactly the last one. It returns early only when both adapterGroup and
            // subscribe are null.
            if (view == null
                    || (adapterGroup == null && subscribe == null))
                return;
            int bottomLine = view.getLastVisiblePosition() + 1;
            int count = view.getCount();
            if (count > 0) {
                if (bottomLine == count) {
                    if (subscribe.isFromOffline()) {
                        if (offlineStub != null) {
                            offlineStub.setVisibility(View.VISIBLE);
                        }
                        loadMoreLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (subscribe.getEntryStatus_Format() == 16384) {
                        int contentCount = -1;
                        ListAdapter listAdapter = listView.getAdapter();
                        if (null != listAdapter
                                && listAdapter instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listAdapter;
                            int headerCount = headerAdapter.getHeadersCount();
                            int footerCount = headerAdapter.getFootersCount();
                            contentCount = listAdapter.getCount() - headerCount - footerCount;
                        }
                        if (null != bottomButton) {
                            if (contentCount == 0) {
                                bottomButton.setVisibility(View.GONE);
                            } else {
                                bottomButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (!isLoading && adapterGroup != null
                            && adapterGroup.updateVisibility("list", 0).getCount() > 0) {
                        loadNextPage();
                    }
                }
            }

        }

    };

    /**
     * Receives ArticleManager results. The list, subscribe-info and unsubscribe callbacks act only
     * when the id is in requestIds; onNewArticles and onLoadEnd do not check ids.
     */
    ArticleListener dataListener = new ArticleListener() {

        @Override
        public void onNewArticles(int id, Subscribe updated) {
            if (updated != null && subscribe.getId().equals(updated.getId())
                    && updated.getNewArticleCount() > 0) {
                if (newArticleBadge != null) {
                    newArticleBadge.setVisibility(View.VISIBLE);
                }
                if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                    optionsMenu.getItem(2).setIcon(R.drawable.mx_zixun_list_icon_refresh_new);
                }
            }
        }

        @Override
        public void onLoadEnd() {
            overlayView.setVisibility(View.GONE);
            updateLoadingState();
        }

        @Override
        public void onListLoaded(int id, PRISDocument result, boolean isNextPage) {
            if (requestIds.contains(id)) {
                requestIds.remove(Integer.valueOf(id));
                overlayView.setVisibility(View.GONE);
                updateLoadingState();
                isLoading = false;
                if (result == null) {
                    return;
                }
                // Only a first-page result replaces the template and rebinds the adapter; a cached
                // result also restores the remembered scroll position, since isCached is passed as
                // restorePosition.
                if (!isNextPage) {
                    template = result.feedMetadata.getTemplate();
                }
                if (!isNextPage) {
                    bindAdapter(result.isCached(), result.feedMetadata, false);
                }
                // When the newest entry differs from the subscribe's latest article id, fresh
                // subscribe info is requested with its id tracked, and onSubscribeInfoLoaded swaps
                // in the new Subscribe.
                if (!isNextPage && result.entries.size() > 0) {
                    String firstId = result.entries.getFirst().getId();
                    if (firstId != null) {
                        Subscribe current = subscribe;
                        String latestAid = current.getLatestAid();
                        if (TextUtils.isEmpty(latestAid) || !latestAid.equals(firstId)) {
                            int infoRequest = ArticleManager.getInstance().requestSubscribeInfo(current, 18);
                            requestIds.add(Integer.valueOf(infoRequest));
                        }
                    }
                }
                // An empty first page shows a toast.
                if (!isNextPage && result.entries.size() == 0) {
                    ToastUtils.showToast(context, 2131757194);
                }
                // Ends whichever list's refresh animation is active; the SubRefreshableListView
                // also gets a label built from the update time.
                if (!isNextPage) {
                    if (listView != null) {
                        listView.onRefreshComplete(TimeFormatter.format(result.getUpdateTime(), pageTitle));
                    }
                    if (pullListView != null) {
                        pullListView.onRefreshComplete();
                    }
                }
                // A cached result keeps an existing nextUrl; the finally block still runs but
                // finds a non-empty URL and does nothing.
                try {
                    if (result.isCached() && nextUrl != null) {
                        return;
                    }
                    // nextUrl is rebuilt from the feed's next link. A next-page response that
                    // repeats the previous link leaves it null and stops paging, while a first
                    // page keeps it. Example: previous "p2", new "p2" on a next page gives null;
                    // new "p3" gives "p3".
                    String previousNext = nextUrl;
                    nextUrl = null;
                    if (result.feedMetadata == null) {
                        return;
                    }
                    String next = result.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
                    if (TextUtils.isEmpty(next)) {
                        return;
                    }
                    if (next.equals(previousNext)) {
                        if (!isNextPage) {
                            nextUrl = next;
                        }
                    } else {
                        nextUrl = next;
                    }
                    // Stamping the arrival time makes loadNextPage wait 1500 ms before requesting
                    // the following page.
                    if (isNextPage) {
                        lastLoadTime = SystemClock.elapsedRealtime();
                    }
                } finally {
                    // With no next page the load-more row is hidden, and a special topic opened
                    // from push with a special entry id shows the button that opens that entry.
                    if (TextUtils.isEmpty(nextUrl)) {
                        if (loadMoreLayout != null && loadMoreLayout.getVisibility() == View.VISIBLE) {
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                        if (subscribe.isSpecialTopic() && subscribe.isFromPush()
                                && !TextUtils.isEmpty(subscribe.getSpecialEntryId())
                                && specialTopicButton != null) {
                            specialTopicButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onListFailed(int id, int errorCode, String message, boolean isNextPage) {
            Integer boxedId = id;
            if (requestIds.contains(boxedId)) {
                overlayView.setVisibility(View.GONE);
                requestIds.remove(boxedId);
                if (!isNextPage) {
                    bindAdapter(false, null, false);
                }
                if (!isNextPage) {
                    if (listView != null) {
                        listView.onRefreshComplete(null);
                    }
                    if (pullListView != null) {
                        pullListView.onRefreshComplete();
                    }
                }
                updateLoadingState();
                isLoading = false;
                // With the SubRefreshableListView visible, errors 10002 and 10003 show the footer
                // retry view and hide the load-more row; any other error, or any error for special
                // topics, opens an error dialog.
                if (listView != null && listView.getVisibility() == View.VISIBLE) {
                    switch (errorCode) {
                        case 10002:
                        case 10003:
                            setLoadingVisible(true);
                            if (loadMoreLayout != null && loadMoreLayout.getVisibility() == View.VISIBLE) {
                                loadMoreLayout.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            DialogUtils.showErrorDialogWithMessage(context, errorCode, message);
                            break;
                    }
                } else {
                    DialogUtils.showErrorDialogWithMessage(context, errorCode, message);
                }
            }
        }

        @Override
        public void onUnsubscribed(int id, PRISDocument result) {
            FeedStore.notifyChanged();
            if (!requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            progressSpinner.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
            isPreview = true;
            ToastUtils.showTextWithDuration(SubsSourceActivity.this, ResourceUtils.getString(SubsSourceActivity.this, "mall_del_ok"), 0);
        }

        @Override
        public void onUnsubscribeFailed(int id, int errorCode, String message) {
            if (requestIds.remove(Integer.valueOf(id))) {
                progressSpinner.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                    optionsMenu.getItem(3).setEnabled(true);
                }
                DialogUtils.showErrorDialogWithMessage(context, errorCode, message);
            }
        }

        @Override
        public void onSubscribeInfoLoaded(int id, PRISDocument result) {
            if (!requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            if (result != null && result.entries.size() > 0) {
                ATOMEntry entry = result.entries.get(0);
                if (subscribe != null && subscribe.getId().equals(entry.getId())) {
                    boolean subscribed = subscribe.isSubscribed();
                    subscribe = new Subscribe(entry);
                    subscribe.setSubscribed(subscribed);
                    if (listView != null) {
                        listView.setSubInfo(subscribe);
                    }
                }
            }
        }

        @Override
        public void onSubscribed(int id, PRISDocument result) {
            if (result == null) {
                if (requestIds.contains(id)) {
                    requestIds.remove(Integer.valueOf(id));
                }
                return;
            }
            // A success for an id this screen did not send still switches the buttons to the
            // subscribed state when it is for this source, so subscribing it from elsewhere is
            // reflected here.
            if (!requestIds.contains(id)) {
                if (result.entries.size() > 0
                        && subscribe.getId().equals(result.entries.getFirst().getId())) {
                    subscribeButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            // For this screen's own request on this source, the screen leaves preview mode, the
            // header and menu are updated, and updateSharedFeeds shows the source panel.
            if (result.entries.size() > 0) {
                ATOMEntry first = result.entries.getFirst();
                if (subscribe.getId().equals(first.getId())) {
                    progressSpinner.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    isPreview = false;
                    if (listView != null) {
                        listView.onSubscribed();
                    }
                    if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                        optionsMenu.getItem(3).setVisible(false);
                        optionsMenu.getItem(2).setVisible(true);
                    }
                    updateSharedFeeds();
                }
            } else if (result.errors.size() > 0 && result.errors.getFirst() != null
                    && requestIds.contains(id)) {
                requestIds.remove(Integer.valueOf(id));
                progressSpinner.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setClickable(true);
                if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                    optionsMenu.getItem(3).setEnabled(true);
                }
                ToastUtils.showTextWithDuration(context, result.errors.getFirst().getMessage(), 0);
            }
        }

        @Override
        public void onSubscribeFailed(int id, int errorCode, String message) {
            if (!requestIds.contains(id)) {
                subscribeButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                return;
            }
            if (requestIds.remove(Integer.valueOf(id))) {
                progressSpinner.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setClickable(true);
                if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                    optionsMenu.getItem(3).setEnabled(true);
                }
                DialogUtils.showErrorDialogWithMessage(context, errorCode, message);
            }
        }

        @Override
        public void onServiceEvent(int id, ServiceEvent event) {
        }
    };

    /**
     * Maps share-sheet actions to shareVia types or to shareTo with a channel type, a friends flag
     * and a fromWhere value, and records a statistic for each action taken on subscribe.
     */
    ActionSheet.ActionListener actionListener = new ActionSheet.ActionListener() {

        @Override
        public void onShare3() {
            shareVia(3);
        }

        @Override
        public void onShare2() {
            shareVia(2);
        }

        @Override
        public void onShare1() {
            shareVia(1);
        }

        @Override
        public void onShare4() {
            shareVia(4);
        }

        @Override
        public void onShare6() {
            shareVia(6);
        }

        @Override
        public void onShare7() {
            shareVia(7);
        }

        @Override
        public void onShare5() {
            shareVia(5);
        }

        @Override
        public void onShareTo2() {
            // Type 2 hands the share to ShareLauncher; onShareTo2Alt sends the same with isFriends
            // false.
            shareTo(true, subscribe, 2, 0);
        }

        @Override
        public void onSocialShare() {
            SocialShareActivity.start(SubsSourceActivity.this.context, null, null, subscribe, "Article");
        }

        @Override
        public void onGuysPick() {
            GuysPickActivity.start(SubsSourceActivity.this.context, null, subscribe, "");
        }

        @Override
        public void onSecondaryAction4() {
            if (subscribe != null) {
                shareTo(false, subscribe, 4, 0);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(32), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onSecondaryAction0() {
            if (subscribe != null) {
                shareTo(false, subscribe, 0, 0);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(15), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onPrimaryAction0() {
            if (subscribe != null) {
                shareTo(true, subscribe, 0, 0);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(16), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        // Shares the share text followed by the source's share URL, with a subject made of a
        // string resource and the title.
        @Override
        public void onCopyLink() {
            if (subscribe != null) {
                String shareText = ShareTextUtils.getShareText(subscribe, 24) + " "
                        + ProtocolUtils.getShareUrl(subscribe);
                String emailSubject = context.getString(2131755127) + subscribe.getTitle();
                ShareHelper.share(context, emailSubject, shareText);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(24), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onSecondaryAction1() {
            if (subscribe != null) {
                shareTo(false, subscribe, 1, 0);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(27), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onPrimaryAction1() {
            if (subscribe != null) {
                shareTo(true, subscribe, 1, 1);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(28), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onSecondaryAction2() {
            if (subscribe != null) {
                shareTo(false, subscribe, 1, 2);
                PrisStatistic.trackEvent(subscribe.getId(), StatCodes.Actions.get(29), 1, subscribe.isBookStatus() ? 1 : 0);
            }
        }

        @Override
        public void onShareTo2Alt() {
            shareTo(false, subscribe, 2, 0);
        }

        @Override
        public void onUnused1() {
        }

        @Override
        public void onUnused2() {
        }

        @Override
        public void onUnused3() {
        }

        @Override
        public void onUnused4() {
        }

        @Override
        public void onUnused5() {
        }
    };

    /**
     * Opens the source at its alternate link.
     */
    public static void launch(Context context, Subscribe subscribe) {
        launchWithUrl(context, subscribe.getLink_Alernate(), subscribe);
    }

    public static void launchWithUrl(Context context, String url,
            Subscribe subscribe) {
        Intent intent = new Intent(context, SubsSourceActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra_subscribe", subscribe);
        context.startActivity(intent);
    }

    /**
     * Like launch, but also passes "from" so onCreate can keep it in openFrom.
     */
    public static void launchFrom(Context context, Subscribe subscribe, int from) {
        Intent intent = new Intent(context, SubsSourceActivity.class);
        intent.putExtra("url", subscribe.getLink_Alernate());
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void openSubscribe(Context context, Subscribe subscribe) {
        openSubscribeAt(context, subscribe, 0);
    }

    /**
     * Recent, favorite and offline pseudo-sources open their own screens. A source found in
     * DataCenter's subscribe group opens as subscribed, borrowing the given alternate link if its
     * own is empty, and is recorded as the last subscribe. Any other source opens in preview mode
     * with is_preview set.
     */
    public static void openSubscribeAt(Context context, Subscribe subscribe, int from) {
        if (subscribe.isRecentSubscribe()) {
            HistoryActivity.start(context);
            return;
        }
        if (subscribe.isFavoriteSubscribe()) {
            FavoriteListActivity.start(context);
            return;
        }
        if (subscribe.isOfflineSubscribe()) {
            OfflineDownloadInfoList.start(context);
            return;
        }

        String url = subscribe.getLink_Alernate();
        IGroupable subSourceSub = DataCenter.getIGroupable(subscribe.getId(),
                DataCategory.Subscribe);
        if (subSourceSub != null) {
            Subscribe finalSubscribe = subSourceSub.getSubscribe();
            if (TextUtils.isEmpty(finalSubscribe.getLink_Alernate())) {
                finalSubscribe.setLink_Alernate(url);
            }
            // Only from == 5 is forwarded in the intent.
            if (from == 5) {
                launchFrom(context, finalSubscribe, from);
            } else {
                launch(context, finalSubscribe);
            }
            DataCenter.addLastSubscribe(finalSubscribe);
            // Book sources send event 17 only when from is 2; other sources send event 15 only
            // when from is 1.
            if (finalSubscribe.isBookStatus()) {
                if (from == 2) {
                    sendEventWithId(finalSubscribe.getId(), 17);
                }
            } else if (from == 1) {
                sendEventWithId(finalSubscribe.getId(), 15);
            }
            return;
        }
        Intent intent = new Intent(context, SubsSourceActivity.class);
        intent.putExtra("is_preview", true);
        intent.putExtra("url", subscribe.getLink_Alernate());
        intent.putExtra("extra_subscribe", subscribe);
        context.startActivity(intent);
        PrisStatistic.trackEvent(4141, subscribe.getId());
    }

    @Override
    public void onCreate(Bundle data) {
        setAnimateExit(false);
        super.onCreate(data);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(2131493571);
        titleBarHeight = getResources().getDimensionPixelSize(2131167324);
        imageLoadEnabled = !DisplayUtils2.isNoImageMode();
        context = this;
        if (data != null) {
            savedPosition = data.getInt("position", 0);
            url = data.getString("url");
            nextUrl = data.getString("nexturl");
            subscribe = (Subscribe) data.getParcelable("extra_subscribe");
            template = data.getString("template");

            lastArticleId = data.getString("last_article_id");
            lastArticlePos = data.getInt("last_article_pos", -1);
            lastListPos = data.getInt("last_lv_pos", -1);

            isPreview = data.getBoolean("is_preview", false);
            openFrom = data.getInt("from", -1);
            isRestoredState = true;
        } else {
            Intent i = getIntent();
            url = i.getStringExtra("url");
            subscribe = (Subscribe) i.getParcelableExtra("extra_subscribe");
            isPreview = i.getBooleanExtra("is_preview", false);
            openFrom = i.getIntExtra("from", -1);
            PrisApp.SubscribeRecord subRecord = PrisApp.getInstance()
                    .getRecentSubscribe(subscribe);
            if (subRecord != null) {
                nextUrl = subRecord.getTag();
                lastListPos = subRecord.getState();
            }
            isRestoredState = false;
        }
        // The listener is registered before setupContent issues the first request, so its response
        // cannot arrive unheard.
        ArticleManager.getInstance().addListener(dataListener);
        pageTitle = getString(2131757556);

        // initUi needs subscribe, since findViews chooses the layout from it; setupContent needs
        // the views built here.
        initUi();
        setupContent(isRestoredState);

        applyDefaultStatusBar();

        isResumed = true;
    }

    /**
     * findViews must run first because applyVideoStyle and bindClickListeners use the views and
     * footer it creates.
     */
    private void initUi() {
        findViews();
        applyVideoStyle(subscribe);
        bindClickListeners();
    }

    /**
     * Offline sources intercept touches and get a disabled edit icon. The header image opens the
     * source info, and the list's update task hides the new-article badge and refreshes from the
     * network, or ends the refresh at once when offline.
     */
    private void initListView() {
        if (subscribe.isFromOffline()) {
            listView.setNeedInterceptTouch(true);
            if (editIcon != null) {
                editIcon.setEnabled(false);
                editIcon.setImageResource(R.drawable.article_list_topbar_icon_add_cancel);
            }
        }
        listView.initHeader();
        listHeaderView = listView.getListHeaderView();
        listView.setHeaderImageListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (subscribe != null) {
                    SubscribeNavigator.openInfo(SubsSourceActivity.this,
                            subscribe);
                    PrisStatistic.trackEvent("trackHeaderClick");
                }
            }
        });
        listView.setSubInfo(subscribe);
        listView.setOnHeaderViewChangedListener(this);
        listView.setOnUpdateTask(new SubRefreshableListView.UpdateTask() {

            @Override
            public void onRefresh(boolean isTurnto) {
                // 界面显示，消除通知
                if (newArticleBadge != null) {
                    newArticleBadge.setVisibility(View.GONE);
                }
                if (!subscribe.isFromOffline()) {
                    refreshFromNet(forceRefresh);
                    PrisStatistic.trackEvent(4176, subscribe == null ? null : subscribe.getId());
                } else {
                    listView.onRefreshComplete(null);
                }
                // forceRefresh is used for one refresh only.
                forceRefresh = false;
            }
        });
    }

    /**
     * Same pull-down behaviour as initListView for the special-topic list; pulling up does
     * nothing.
     */
    private void initPullList() {
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 界面显示，消除通知
                        if (newArticleBadge != null) {
                            newArticleBadge.setVisibility(View.GONE);
                        }
                        if (!subscribe.isFromOffline()) {
                            refreshFromNet(forceRefresh);
                            PrisStatistic.trackEvent(4176, subscribe == null ? null : subscribe.getId());
                        } else {
                            pullListView.onRefreshComplete();
                        }
                        forceRefresh = false;
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }
                });
    }

    /**
     * Special topics inflate a different pair of stubs, but both branches look the list up by the
     * same id, as a SubRefreshableListView or a PullToRefreshListView, and lv is whichever
     * ListView will hold the footer. The one footer view holds load-more, retry, offline and
     * bottom-button views and is added to that list; offline sources add it as non-selectable.
     */
    private void findViews() {
        overlayView = findViewById(2131297064);
        contentView = findViewById(2131297665);
        ListView lv;
        if (!subscribe.isSpecialTopic()) {
            ((ViewStub) findViewById(2131296958)).inflate();
            ((ViewStub) findViewById(2131298063)).inflate();
            listView = (SubRefreshableListView) findViewById(2131298655);
            editIcon = (ImageView) findViewById(2131297483);
            deleteButton = findViewById(2131297680);
            backIcon = (ImageView) findViewById(2131298871);
            editIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_add_cancel));
            backIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_back));
            initListView();
            lv = listView;
            listView.setOnListviewPullListener(this);
        } else {
            ((ViewStub) findViewById(2131298578)).inflate();
            ((ViewStub) findViewById(2131298577)).inflate();
            pullListView = (PullToRefreshListView) findViewById(2131298655);
            editIcon = (ImageView) findViewById(2131297483);
            deleteButton = findViewById(2131297680);
            backIcon = (ImageView) findViewById(2131298871);
            editIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_add_roll_cancel));
            backIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_back_roll));
            initPullList();
            lv = (ListView) pullListView.getRefreshableView();
        }

        sourcePanel = new SourcePanel(findViewById(2131298877), getWindow());
        previewIcon = (ImageView) findViewById(2131297520);
        subscribeButton = findViewById(2131297705);
        progressSpinner = (ProgressBar) findViewById(2131299164);

        titleBarBackground = findViewById(2131297223);
        topBarBackground = findViewById(2131297220);
        refreshHintText = (TextView) findViewById(2131296887);
        titleText = (TextView) findViewById(2131296889);
        backButton = findViewById(2131296517);
        newArticleBadge = (ImageView) findViewById(2131297207);

        lv.setDivider(null);
        lv.setDividerHeight(0);

        lv.setFooterDividersEnabled(false);
        lv.setBackgroundColor(Color.TRANSPARENT);
        lv.setFooterDividersEnabled(false);
        footerView = LayoutInflater.from(this).inflate(2131493114, null);
        specialTopicButton = (Button) footerView.findViewById(2131297956);
        specialTopicButton.setVisibility(View.GONE);
        specialTopicButton.setOnClickListener(this);

        bottomButton = (Button) footerView.findViewById(2131298662);
        // For format 16384 the bottom button starts hidden; the scroll listener shows it when
        // there are rows, and a click calls resetAndRefresh.
        if (subscribe.getEntryStatus_Format() == 16384) {
            bottomButton.setVisibility(View.GONE);
            bottomButton.setOnClickListener(this);
        } else {
            ImageView icon = editIcon;
        }

        if (subscribe.isFromOffline()) {
            offlineStub = (ViewStub) footerView.findViewById(2131298091);
            offlineStub.inflate();
            newArticleBadge.setVisibility(View.GONE);
        }
        loadMoreLayout = (LinearLayout) footerView.findViewById(2131297146);
        loadMoreProgress = (ProgressBar) footerView.findViewById(2131297150);
        loadMoreText = (TextView) footerView.findViewById(2131297151);
        loadingOverlay = footerView.findViewById(2131297145);
        retryButton = (Button) footerView.findViewById(2131297147);

        if (subscribe.isFromOffline()) {
            if (subscribe.isSpecialTopic()) {
                ((ListView) pullListView.getRefreshableView()).addFooterView(
                        footerView, null, false);
            } else {
                listView.addFooterView(footerView, null, false);
            }
        } else if (subscribe.isSpecialTopic()) {
            ((ListView) pullListView.getRefreshableView())
                    .addFooterView(footerView);
        } else {
            listView.addFooterView(footerView);
        }

        overlayView = findViewById(2131297064);
        sourceListLayout = (SourceListLinearlayout) findViewById(2131298877);
        sourceListLayout.setRightDirectionListener(this);
        // A subscribed source shows the delete button instead of the subscribe button.
        if (!isPreview) {
            subscribeButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only format 2048 gets the dark empty logo and the video footer and background colors.
     */
    private void applyVideoStyle(Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }
        if (subscribe.getEntryStatus_Format() == 2048) {
            ((ImageView) findViewById(2131297065))
                    .setImageResource(R.drawable.content_null_logo_black);
            footerView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.video_footview_list_background_selector));
            int background = SkinManager.getInstance(this)
                    .getColor(R.color.subsource_video_bg_color);
            loadMoreText.setTextColor(SkinManager.getInstance(this)
                    .getColor(R.color.video_foot_view_text_color));
            contentView.setBackgroundColor(background);
        }
    }

    /**
     * A restored screen gets a placeholder adapter and binds the local rows with position restore.
     * A fresh online source gets a placeholder only when no position was remembered, then
     * refreshIfStale decides between cached rows and a network request. Offline sources bind local
     * rows without any network call.
     */
    private void setupContent(boolean isRestored) {
        if (isRestored) {
            if (listView != null) {
                listView.setAdapter(new EmptySourceAdapter());
            }
            if (pullListView != null) {
                pullListView.setAdapter(new EmptySourceAdapter());
            }
            overlayView.setVisibility(View.GONE);
            bindAdapter(true, null, false);
        } else if (!subscribe.isFromOffline()) {
            if (lastListPos == -1) {
                if (listView != null) {
                    listView.setAdapter(new EmptySourceAdapter());
                }
                if (pullListView != null) {
                    pullListView.setAdapter(new EmptySourceAdapter());
                }
            }
            refreshIfStale(true);
        } else {
            if (listView != null) {
                listView.setAdapter(new EmptySourceAdapter());
            }
            if (pullListView != null) {
                pullListView.setAdapter(new EmptySourceAdapter());
            }
            bindAdapter(false, null, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            lastListPos = listView.getFirstVisiblePosition();
        }
        if (pullListView != null && pullListView.getVisibility() == View.VISIBLE) {
            lastListPos = ((ListView) pullListView.getRefreshableView())
                    .getFirstVisiblePosition();
        }

        data.putInt("position", savedPosition);
        data.putString("url", url);
        data.putString("nexturl", nextUrl);
        data.putParcelable("extra_subscribe", subscribe);
        data.putString("template", template);

        data.putString("last_article_id", lastArticleId);
        data.putInt("last_article_pos", lastArticlePos);
        data.putInt("last_lv_pos", lastListPos);
        data.putBoolean("is_preview", isPreview);
        data.putInt("from", openFrom);
        super.onSaveInstanceState(data);
    }

    /**
     * Uses listView only.
     */
    private boolean isPositionOffScreen(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        return position < first || position > last;
    }

    @Override
    public void onResume() {
        super.onResume();
        PrisStatistic.trackEvent("trackResume");
        try {
            if (needsRequery) {
                needsRequery = false;
                if (adapterGroup != null) {
                    ((CursorAdapterBase) adapterGroup.updateVisibility("list", 0))
                            .getCursor().requery();
                }
            }

            if (!needsScrollRestore) {
                return;
            }

            needsScrollRestore = false;
            subscribe.getEntryStatus_Format();
            final int position = getSavedPosition();

            boolean offScreen = isPositionOffScreen(position);
            if (listView != null && offScreen) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Selects one row above the target to keep context: 5 selects 4, while 1
                        // and 0 stay as they are.
                        int nextSelection = position - 1 > 0 ? position - 1
                                : position;
                        listView.setSelection(nextSelection);
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (!isResumed) {
            VideoManager.getInstance().bindList(listView, adapterGroup, false);
        }
    }

    @Override
    protected void onPause() {
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            lastListPos = listView.getFirstVisiblePosition();
        }
        if (lastListPos > 0) {
            PrisApp.getInstance().rememberSubscribe(subscribe, nextUrl, lastListPos);
        } else {
            PrisApp.getInstance().rememberSubscribe(subscribe, null, -1);
        }

        isResumed = false;
        super.onPause();

    }

    @Override
    public void onDestroy() {
        ArticleManager.getInstance().removeListener(dataListener);
        StatHelper.onLeave(subscribe, 2);
        if (specialTopicBanner != null) {
            specialTopicBanner.release();
        }
        if (sourceListLayout != null) {
            sourceListLayout.release();
            sourceListLayout = null;
        }
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listView != null) {
            ViewCleaner.clean(listView);
            listView.setOnScrollListener(null);
            listView.setOnUpdateTask(null);
            listView.release();
            System.gc();
        }
        if (pullListView != null) {
            ViewCleaner.clean(pullListView);
            pullListView.setOnScrollListener(null);
            pullListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
        }
        if (dataListener != null) {
            dataListener.release();
        }
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
        }
        if (requestIds != null) {
            requestIds.clear();
        }
        if (adapterGroup != null) {
            CursorAdapterBase adapter = (CursorAdapterBase) adapterGroup.updateVisibility("list", 0);
            if (adapter != null) {
                adapter.getCursor().unregisterContentObserver(cursorObserver);
                adapter.release();
                adapter.changeCursor(null);
            }
            adapterGroup.clear();
        }
        if (sourceListLayout != null) {
            sourceListLayout.release();
        }

        if (cursor != null) {
            cursor.unregisterContentObserver(cursorObserver);
            cursor.close();
            cursor = null;
        }
        cursorObserver = null;
        ToastUtils.cancelAll();
        dataListener = null;
        requestIds = null;
        adapterGroup = null;
        scrollListener = null;
        itemClickListener = null;
        listView = null;
        loadMoreText = null;
        editIcon = null;
        nextUrl = null;
        subscribe = null;
        footerView = null;
        loadMoreLayout = null;
        loadingOverlay = null;
        retryButton = null;
        contentView = null;
        overlayView = null;
        pageTitle = null;
        context = null;
        actionListener = null;
        if (cachedIds != null) {
            cachedIds.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4096 && resultCode == RESULT_OK && data != null) {
            data.getExtras();
        }
    }

    @Override
    protected void onThemeChanged() {

        if (subscribe != null && subscribe.isSpecialTopic()) {
            editIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_add_roll_cancel));
            backIcon.setImageDrawable(SkinManager.getInstance(this)
                    .getDrawable(R.drawable.article_list_topbar_icon_back_roll));

        } else {
            if (titleText.getVisibility() == View.VISIBLE) {
                editIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_add_roll_cancel));
                backIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_back_roll));
            } else {
                editIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_add_cancel));
                backIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_back));
            }

        }

        if (contentView != null) {
            updateFooterColor(subscribe);
        }

        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setCacheColorHint(0);
            listView.applyTheme();
            listView.invalidate();
        }

        if (pullListView != null) {
            ((ListView) pullListView.getRefreshableView()).setDivider(null);
            ((ListView) pullListView.getRefreshableView()).setDividerHeight(0);
            ((ListView) pullListView.getRefreshableView()).setCacheColorHint(0);
            pullListView.invalidate();
        }
        if (adapterGroup != null) {
            adapterGroup.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PrisStatistic.trackEvent(getStatisticPageName(), 1714);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clamps a negative saved position to 0.
     */
    private int getSavedPosition() {
        return this.savedPosition >= 0 ? this.savedPosition : 0;
    }

    /**
     * Formats 512 and 2048; for these bindClickListeners installs no list item click listener, and
     * their adapters receive the activity itself.
     */
    private boolean isAlbumOrVideo(Subscribe subscribe) {
        int status = subscribe.getEntryStatus_Format();
        return (status == 512 || status == 2048);
    }

    /**
     * Album format colors footer, content and panel with the album color; video format uses the
     * video selector drawable; all others get the default footer text and background colors.
     */
    private void updateFooterColor(Subscribe subscribe) {
        switch (subscribe.getEntryStatus_Format()) {
            case 512:
                int background = SkinManager.getInstance(SubsSourceActivity.this)
                        .getColor(R.color.subsource_album_bg_color);
                footerView.setBackgroundColor(background);
                contentView.setBackgroundColor(background);
                sourceListLayout.setBackgroundColor(background);
                break;
            case 2048:
                footerView
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.video_footview_list_background_selector));
                loadMoreText.setTextColor(SkinManager.getInstance(SubsSourceActivity.this)
                        .getColor(R.color.video_foot_view_text_color));
                sourceListLayout.setBackgroundDrawable(getResources()
                        .getDrawable(
                                R.drawable.video_footview_list_background_selector));
                break;
            default:
                loadMoreText.setTextColor(SkinManager.getInstance(SubsSourceActivity.this)
                        .getColor(R.color.foot_view_text_color));
                footerView.setBackgroundColor(SkinManager.getInstance(SubsSourceActivity.this)
                        .getColor(R.color.foot_view_bg_color));
                break;
        }
    }

    /**
     * Binds the list to the local cursor. When a MergeAdapter already exists, its cursor is
     * requeried and rebound on the UI thread. Otherwise the cursor is queried on loadThread, and
     * the adapters are built in a runnable posted to the UI thread.
     */
    private void bindAdapter(boolean restorePosition, final ATOMFeedMetadata feed,
            final boolean isTurnto) {
        // The remembered position is moved into savedPosition once and reset to -1 so later binds
        // do not reuse it. Example: lastListPos 12 makes savedPosition 12, and the fast path below
        // selects row 11.
        if (restorePosition && lastListPos > 0) {
            savedPosition = lastListPos;
            lastListPos = -1;
        }
        // With an adapter already built, the cursor is requeried in place and reattached to the
        // visible list, marking the data ready.
        if (adapterGroup != null) {
            CursorAdapterBase adapter = (CursorAdapterBase) adapterGroup.updateVisibility("list", 0);
            adapter.getCursor().requery();
            adapter.setDataReady(true);
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                listView.setAdapter(adapterGroup);
                if (restorePosition) {
                    int position = getSavedPosition();
                    position = (position - 1) > 0 ? (position - 1) : position;
                    listView.setSelection(position);
                }

            }
            if (pullListView != null && pullListView.getVisibility() == View.VISIBLE) {
                pullListView.setAdapter(adapterGroup);
                if (restorePosition) {
                    int position = getSavedPosition();
                    position = (position - 1) > 0 ? (position - 1) : position;
                    ((ListView) pullListView.getRefreshableView())
                            .setSelection(position);
                }
            }
            // isTurnto means the local rows were shown first and a network refresh must follow.
            if (isTurnto) {
                refreshList(true);
            }
            return;
        }

        // The cursor query runs off the UI thread; a null cursor leaves the list as it is.
        loadThread = new Thread() {
            @Override
            public void run() {
                Cursor cursor = CursorProvider.query(context, subscribe);
                if (cursor == null) {
                    return;
                }
                SubsSourceActivity.this.cursor = cursor;
                if (cursorObserver == null) {
                    cursor.close();
                    return;
                }

                // Offline sources take their template from the stored subscribe, looked up again
                // through SubscribeDao for special topics.
                if (cursorObserver != null) {
                    SubsSourceActivity.this.cursor
                            .registerContentObserver(cursorObserver);
                    if (subscribe.isFromOffline()) {
                        if (subscribe.isSpecialTopic()) {
                            Subscribe offlineSubscribe = SubscribeDao.findSubscribe(subscribe);
                            if (null != offlineSubscribe) {
                                template = offlineSubscribe.getTmplateParam();
                            }
                        } else {
                            template = subscribe.getTmplateParam();
                        }
                    }
                    // Adapter construction and all view changes happen on the UI thread. Each
                    // format gets its own adapter under the "list" key; every named format uses
                    // listView, and only the default case may use pullListView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterGroup = new MergeAdapter();
                            if (subscribe == null) {
                                return;
                            }
                            switch (subscribe.getEntryStatus_Format()) {
                            case 512:
                                AlbumListAdapter album = new AlbumListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true, 2,
                                        SubsSourceActivity.this);
                                adapterGroup.addAdapter("list", album);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 1024:
                                TopicListAdapter topic = new TopicListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true);
                                adapterGroup.addAdapter("list", topic);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 2048:
                                VideoListAdapter video = new VideoListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true, 2,
                                        SubsSourceActivity.this);
                                adapterGroup.addAdapter("list", video);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 4096:
                                CursorAdapterBase article = new ArticleListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true);
                                article.setImageLoadEnabled(imageLoadEnabled);
                                adapterGroup.addAdapter("list", article);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 12288:
                                CursorAdapterBase sequent = new SerialListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true);
                                sequent.setImageLoadEnabled(imageLoadEnabled);
                                adapterGroup.addAdapter("list", sequent);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 16384:
                                CursorAdapterBase qsAdapter = new QsListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true);
                                qsAdapter.setImageLoadEnabled(imageLoadEnabled);
                                // The footer is added again when resetAndRefresh has removed it.
                                if (listView.getFooterViewsCount() <= 0) {
                                    LinearLayout v = (LinearLayout) footerView;
                                    listView.addFooterView(footerView);
                                }
                                adapterGroup.addAdapter("list", qsAdapter);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 20480:
                                MixedListAdapter mixed = new MixedListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true,
                                        SubsSourceActivity.this);
                                adapterGroup.addAdapter("list", mixed);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                listView.setSelection(getSavedPosition());
                                break;
                            case 36864:
                                CursorAdapterBase card = new CardListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true, 2,
                                        SubsSourceActivity.this);
                                adapterGroup.addAdapter("list", card);
                                adapterGroup.updateVisibility("list", 0);
                                listView.setAdapter(adapterGroup);
                                contentView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                card.notifyDataSetChanged();
                                listView.setSelection(getSavedPosition());
                                break;
                            default:
                                CursorAdapterBase normal = new ArticleListAdapter(
                                        SubsSourceActivity.this.context,
                                        SubsSourceActivity.this.cursor, true);
                                normal.setImageLoadEnabled(imageLoadEnabled);
                                // A special topic's banner image comes from the offline subscribe
                                // or from the feed metadata, which also supplies title and
                                // content. The banner and the title text appear only when an
                                // image, content or title exists.
                                if (subscribe.isSpecialTopic()) {
                                    ImageInfo imageInfo;
                                    if (subscribe.isFromOffline()) {
                                        imageInfo = subscribe
                                                .getBannerImageInfo();
                                    } else if (feed != null) {
                                        imageInfo = feed.getBannerImage();
                                        subscribe.setTitle(feed.getTitle());
                                        subscribe.setContent(feed.getContent());
                                    } else {
                                        imageInfo = null;
                                    }
                                    if (imageInfo != null
                                            || !TextUtils.isEmpty(subscribe
                                                    .getContent())
                                            || !TextUtils.isEmpty(subscribe
                                                    .getTitle())) {
                                        specialTopicBanner = (SpecialTopicBanner) getLayoutInflater()
                                                .inflate(2131493501, null, false);
                                        specialTopicBanner
                                                .setNeedClearWhenDetachWin(false);
                                        titleText
                                                .setVisibility(View.VISIBLE);
                                        titleText
                                                .setText(subscribe.getTitle());
                                        specialTopicBanner
                                                .setBannerData(imageInfo,
                                                        subscribe.getTitle(),
                                                        subscribe
                                                                .getContent());
                                        adapterGroup.addView("specialBanner",
                                                specialTopicBanner);
                                        adapterGroup.updateVisibility("specialBanner", 0);
                                    }
                                    adapterGroup.addAdapter("list", normal);
                                    adapterGroup.updateVisibility("list", 0);
                                    pullListView.setAdapter(adapterGroup);
                                    contentView.setVisibility(View.VISIBLE);
                                    pullListView.setVisibility(View.VISIBLE);
                                    ((ListView) pullListView.getRefreshableView())
                                            .setSelection(getSavedPosition());
                                } else {
                                    adapterGroup.addAdapter("list", normal);
                                    adapterGroup.updateVisibility("list", 0);
                                    listView.setAdapter(adapterGroup);
                                    contentView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    listView.setSelection(getSavedPosition());
                                }
                                break;
                            }
                            // 判断是否显示加载框
                            if (hasSourceAdapter()) {
                                showLoading();
                            }
                            // Offline sources end in a finished state with no load-more row;
                            // online ones refresh from the network when isTurnto is set.
                            if (subscribe.isFromOffline()) {
                                overlayView.setVisibility(View.GONE);
                                updateLoadingState();
                                if (loadMoreLayout != null) {
                                    loadMoreLayout.setVisibility(View.GONE);
                                }
                            } else if (isTurnto) {
                                refreshList(true);
                            }
                        }
                    });
                }
            }
        };
        loadThread.start();

    }

    /**
     * Retry, delete and subscribe buttons route to onClick; the scroll listener goes on whichever
     * list exists.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
        if (subscribeButton != null) {
            subscribeButton.setOnClickListener(this);
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }
        if (listView != null) {
            if (!isAlbumOrVideo(subscribe)) {
                listView.setOnItemClickListener(itemClickListener);
            }
            listView.setOnScrollListener(scrollListener);
        }
        if (pullListView != null) {
            if (!isAlbumOrVideo(subscribe)) {
                pullListView.setOnItemClickListener(itemClickListener);
            }
            pullListView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Type 901 requests the first page; its fourth argument is true only when forced and a
     * remembered position exists. Type 903 requests the page at requestUrl. Any other type returns
     * without recording an id.
     */
    private void requestList(int type, Object tag, String requestUrl,
            String itemsToSync, boolean isForce, boolean isTurnto) {
        switch (type) {
        case 901:
            requestId = ArticleManager.getInstance()
                    .requestList(requestUrl, subscribe, isForce,
                            isForce && lastListPos > 0, isTurnto);
            break;
        case 903:
            requestId = ArticleManager.getInstance().requestNextPage(requestUrl,
                    subscribe);
            break;
        default:
            return;
        }
        requestIds.add(Integer.valueOf(requestId));

    }

    /**
     * Marks the adapter data as not ready and drops nextUrl so paging waits for the new first
     * page; forceRefresh is passed on as the request's isTurnto.
     */
    private void refreshFromNet(boolean forceRefresh) {
        setLoadingVisible(false);
        isLoading = true;
        nextUrl = null;
        if (adapterGroup != null) {
            ((CursorAdapterBase) adapterGroup.updateVisibility("list", 0))
                    .setDataReady(false);
        }

        requestList(901, null, url, null, false, forceRefresh);
        PrisStatistic.trackEvent("trackRefresh");
    }

    /**
     * Stored rows are shown first when isTurnto is set for a non-special topic and the last
     * refresh is at least 7200000 ms old, new articles are waiting, or in preview mode. Then
     * bindAdapter's isTurnto starts a pull refresh. Example: refreshed 10800000 ms ago takes this
     * branch; refreshed 3600000 ms ago with no new articles and not in preview requests directly.
     */
    private void refreshIfStale(boolean isTurnto) {
        setLoadingVisible(false);
        isLoading = true;
        nextUrl = null;
        if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
            optionsMenu.getItem(2).setEnabled(false);
        }
        if (adapterGroup != null) {
            ((CursorAdapterBase) adapterGroup.updateVisibility("list", 0))
                    .setDataReady(false);
        }

        if (isTurnto && !subscribe.isSpecialTopic()
                && (System.currentTimeMillis() - subscribe.getRefreshTime() >= 7200000L
                        || subscribe.getNewArticleCount() > 0 || isPreview)) {
            // 显示最近获取过的数据
            overlayView.setVisibility(View.GONE);
            bindAdapter(false, null, true);
        } else {
            requestList(901, null, url, null, isTurnto, true);
        }
    }

    /**
     * Shows the footer progress and text, and hides the retry view if it is showing.
     */
    private void showLoading() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(2131755102);
        if (loadingOverlay != null && loadingOverlay.getVisibility() != View.GONE) {
            loadingOverlay.setVisibility(View.GONE);
        }
        PrisStatistic.trackEvent("trackLoadMore");
    }

    private void setLoadingVisible(boolean visible) {
        if (visible)
            loadingOverlay.setVisibility(View.VISIBLE);
        else
            loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Disables the refresh menu item while the retry request runs.
     */
    private void sendSyncEvent() {
        if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
            optionsMenu.getItem(2).setEnabled(false);
        }
        showLoading();
    }

    /*
     * 更新刷新按钮
     */
    private void updateLoadingState() {
        if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
            optionsMenu.getItem(2).setIcon(
                    R.drawable.mx_subsource_bottom_bar_refresh_bg);
            optionsMenu.getItem(2).setEnabled(true);
        }
        if (!hasSourceAdapter()) {
            showLoading();
        }
    }

    /**
     * True when either list's HeaderViewListAdapter wraps EmptySourceAdapter, meaning real rows
     * are not bound yet.
     */
    private boolean hasSourceAdapter() {
        boolean hasStubAdapter = false;
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter tmpAdapter = (HeaderViewListAdapter) adapter;
                if (tmpAdapter.getWrappedAdapter() != null
                        && tmpAdapter.getWrappedAdapter() instanceof EmptySourceAdapter) {
                    hasStubAdapter = true;
                }
            }
        }
        if (pullListView != null) {
            ListAdapter adapter = ((ListView) pullListView.getRefreshableView())
                    .getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter tmpAdapter = (HeaderViewListAdapter) adapter;
                if (tmpAdapter.getWrappedAdapter() != null
                        && tmpAdapter.getWrappedAdapter() instanceof EmptySourceAdapter) {
                    hasStubAdapter = true;
                }
            }
        }
        return hasStubAdapter;

    }

    /**
     * Taps during a load only show a toast. Otherwise needsRequery is set so onResume requeries
     * the cursor; formats other than 512, 2048, 20480 and 36864 also read the list adapter and the
     * banner entry.
     */
    private void openItem(int position) {
        if (isLoading) {
            ToastUtils.showToastWithGravity(this, 2131757315, Toast.LENGTH_SHORT,
                    Gravity.CENTER);
            return;
        }
        needsRequery = true;
        ListAdapter listAdapter = null;
        int format = subscribe.getEntryStatus_Format();
        if (format != 512 && format != 2048 && format != 20480
                && format != 36864) {
            if (listView != null) {
                listAdapter = listView.getAdapter();
            }
            if (pullListView != null) {
                listAdapter = ((ListView) pullListView.getRefreshableView()).getAdapter();
            }
            if (listAdapter instanceof HeaderViewListAdapter) {
                ((HeaderViewListAdapter) listAdapter).getHeadersCount();
            }
            if (adapterGroup != null) {
                adapterGroup.updateVisibility("specialBanner", 0);
            }
        }
        adapterGroup.updateVisibility("list", 0);
    }

    /**
     * At full opacity the title shows and the "roll" icons replace the normal ones, fading in only
     * on the step from partial to full. Icon changes apply only with listView, but both bar
     * backgrounds always take alpha * 255, so 0.5 becomes 127.
     */
    private void updateTitleAlpha(float alpha) {
        if (listView != null) {
            if (alpha == 1.0f) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(subscribe.getTitle());
                editIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_add_roll_cancel));
                backIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_back_roll));
                if (scrollProgress < 1.0f) {
                    AlphaAnimation editIconanim = new AlphaAnimation(0.1f, 1.0f);
                    editIconanim.setDuration(180);
                    editIcon.startAnimation(editIconanim);
                    AlphaAnimation backIconanim = new AlphaAnimation(0.1f, 1.0f);
                    backIconanim.setDuration(180);
                    backIcon.startAnimation(backIconanim);
                }
                if (isPreview) {
                    previewIcon
                            .setImageDrawable(SkinManager.getInstance(this)
                                    .getDrawable(R.drawable.article_list_topbar_icon_add_roll));
                }
            } else {
                editIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_add_cancel));
                backIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable(R.drawable.article_list_topbar_icon_back));
                if (isPreview) {
                    previewIcon
                            .setImageDrawable(SkinManager.getInstance(this)
                                    .getDrawable(R.drawable.article_list_topbar_icon_add));
                }
            }
        }
        scrollProgress = alpha;
        int numAlpha = (int) (alpha * 255);
        topBarBackground.getBackground().setAlpha(numAlpha);
        titleBarBackground.getBackground().setAlpha(numAlpha);
    }

    /**
     * Throttles paging: with the last load at 10000 ms and now 11200 ms, 1200 < 1500, so nothing
     * happens. It then needs a next URL and no running load.
     */
    private void loadNextPage() {
        if (SystemClock.elapsedRealtime() - lastLoadTime < 1500) {
            return;
        }
        if ((this.nextUrl != null) && !this.isLoading) {
            isLoading = true;
            // 界面显示，消除通知
            if (newArticleBadge != null) {
                newArticleBadge.setVisibility(View.GONE);
            }
            if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                optionsMenu
                        .getItem(2)
                        .setIcon(
                                R.drawable.mx_subsource_bottom_bar_refresh_bg);
            }
            requestList(903, null, nextUrl, null, false, false);
            showLoading();
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Finds this source's non-header node in FeedStore, marks all its children selected, and shows
     * the source panel with feeds filtered by the source's category.
     */
    private void updateSharedFeeds() {
        if (sourcePanel != null && this.subscribe != null) {
            Subscribe current = this.subscribe;
            Vector<FeedNode> feeds = FeedStore.getFeeds();
            for (FeedNode node : feeds) {
                if (!node.isHeader() && node.getData().getId().equals(current.getId())) {
                    for (FeedNode child : node.getChildren()) {
                        child.setSelected(true);
                    }
                    sourcePanel.setData(FeedStore.filterByCategory(feeds, this.subscribe.getCategory()),
                            node.getChildren());
                    sourcePanel.show();
                }
            }
        }
    }

    @Override
    public void onRightSwipe() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296517:
                finish();
                break;
            // Retry reloads the first page when the list is empty or no next link is known.
            // Otherwise it requests the next page again.
            case 2131297147:
                sendSyncEvent();
                setLoadingVisible(false);
                isLoading = true;
                if (((CursorAdapterBase) adapterGroup.updateVisibility("list", 0))
                        .getCount() == 0 || nextUrl == null) {
                    requestList(901, null, url, null, false, false);
                    break;
                }
                requestList(903, null, nextUrl, null, false, false);
                break;
            // Uses the list's own refresh animation, whose callback then calls refreshFromNet.
            case 2131297208:
                if (listView != null) {
                    listView.startRefresh();
                }
                if (pullListView != null) {
                    pullListView.setRefreshing();
                }
                PrisStatistic.trackEvent(getStatisticPageName(), 1715, "\u53f3\u4e0a\u89d2");
                break;
            case 2131297680: {
                // Removes the source from DataCenter, broadcasts the deletion, then syncs; the
                // tracked id leads to onUnsubscribed or onUnsubscribeFailed.
                PrisStatistic.trackEvent("trackDeleteSubscribe");
                deleteButton.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.VISIBLE);
                notifySubscribeDeleted();
                DataCenter.delete(DataCategory.Subscribe, subscribe.getId());
                requestId = ArticleManager.getInstance().syncSubscribeChanges();
                requestIds.add(Integer.valueOf(requestId));
            }
                break;
            case 2131297705: {
                // The spinner replaces the button and the subscribe menu item is disabled until
                // onSubscribed or onSubscribeFailed sees this id.
                PrisStatistic.trackEvent("trackSubscribe");
                subscribeButton.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.VISIBLE);
                requestId = ArticleManager.getInstance().requestSubscribe(subscribe, 9);
                requestIds.add(Integer.valueOf(requestId));
                if (FeatureUtils.hasOptionsMenu() && optionsMenu != null) {
                    optionsMenu.getItem(3).setEnabled(false);
                }
            }
                break;
            case 2131297956:
                // Builds a Subscribe for the special entry with an index link carrying its encoded
                // id, opens it through DialogHelper and closes this screen.
                if (subscribe != null) {
                    Subscribe finalSubscribe = new Subscribe(
                            subscribe.getSpecialEntryId(), subscribe.getTitle());

                    finalSubscribe
                            .setLink_Alernate("/news/source/index2.atom?id="
                                    + StringUtil.encode(subscribe.getSpecialEntryId()));
                    DialogHelper.open(context, finalSubscribe);
                    finish();
                }
                break;
            case 2131298662:
                resetAndRefresh(false);
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts event 37 with this Subscribe as data.
     */
    private void notifySubscribeDeleted() {
        ServiceEvent event = new ServiceEvent();
        event.eventType = 37;
        event.data = subscribe;
        ArticleManager.getInstance().sendEvent(event);
    }

    /**
     * Tears the adapter down completely, so the next bindAdapter builds a new one on loadThread,
     * and removes the footer. The overlay is shown, savedPosition reset to 0 so the new list
     * starts at the top, then a network refresh runs.
     */
    private void resetAndRefresh(boolean force) {
        if (adapterGroup != null) {
            CursorAdapterBase adapter = (CursorAdapterBase) adapterGroup.updateVisibility("list", 0);
            if (adapter != null) {
                adapter.getCursor().unregisterContentObserver(cursorObserver);
                adapter.release();
                adapter.changeCursor(null);
            }
            adapterGroup.clear();
            adapterGroup = null;
        }
        if (listView != null) {
            listView.removeFooterView(footerView);
        }
        if (pullListView != null) {
            ((ListView) pullListView.getRefreshableView()).removeFooterView(footerView);
        }
        overlayView.setVisibility(View.VISIBLE);
        savedPosition = 0;
        refreshFromNet(force);
    }

    /**
     * Format 16384 always reloads from scratch. Other formats store force for the next refresh
     * callback and start the list's refresh animation, which leads to refreshFromNet.
     */
    private void refreshList(boolean force) {
        if (subscribe != null && subscribe.getEntryStatus_Format() == 16384) {
            resetAndRefresh(force);
            return;
        }
        forceRefresh = force;
        if (listView != null) {
            listView.startRefresh();
        }
        if (pullListView != null) {
            pullListView.setRefreshing();
        }
    }

    @Override
    public void onHeaderViewClicked(int position, View v) {
        openItem(position);
    }

    @Override
    public void onFooterViewClicked(int position, View v) {
        openItem(position);
    }

    /**
     * Uses the cached cover bitmap or falls back to the app's share icon with hasIcon false. Type
     * 0 uses WxShare, 1 YxShare, 2 ShareLauncher and 4 WeiboTextView; exceptions are logged. It
     * returns null for types 2 and 3, other types and failures.
     */
    public String shareTo(boolean isFriends, Subscribe subscribe, int type,
            int fromWhere) {
        Bitmap bitmapIcon = loadCoverBitmap(subscribe.getSourceListCoverImage());
        String result = null;
        boolean hasIcon = true;
        if (bitmapIcon == null) {
            bitmapIcon = ((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.ic_share_yuedu)).getBitmap();
            hasIcon = false;
        }

        switch (type) {
            case 0:
                try {
                    result = WxShare.share(PrisApp.getInstance().getWxApi(),
                            subscribe, null, subscribe.getSummary(),
                            bitmapIcon, hasIcon, isFriends);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                break;
            case 1:
                try {
                    result = YxShare.share(PrisApp.getInstance().getYxApi(),
                            subscribe, subscribe.getSummary(), bitmapIcon,
                            hasIcon, fromWhere);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                break;
            case 2:
                try {
                    ShareLauncher.share(this, subscribe, subscribe.getSummary(), isFriends, subscribe, "Article");
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                break;
            case 4:
                try {
                    result = WeiboTextView.share(PrisApp.getInstance().getApApi(),
                            subscribe, subscribe.getSummary(), bitmapIcon,
                            hasIcon, isFriends);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                break;
        }

        return result;
    }

    /**
     * Normalizes the URL and reads it from FileCache, decoding with 128, 128; returns null for an
     * empty URL or a file that is missing or does not exist.
     */
    private Bitmap loadCoverBitmap(String coverUrl) {
        Bitmap bitmapIcon = null;
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl = UrlUtils.normalize(coverUrl);
            ImageFile file = FileCache.get(coverUrl, false);
            if (file != null && file.exists()) {
                bitmapIcon = ImageUtils.decode(file.getPath(), 128, 128);
            }
        }
        return bitmapIcon;
    }

    /**
     * Only book sources pass a cover image to PRISForwardActivity.
     */
    private void shareVia(int type) {
        if (subscribe != null) {
            String shareText = ShareTextUtils.getShareText(subscribe, type);
            String coverImage = null;
            if (subscribe.isBookStatus()) {
                coverImage = subscribe.getSourceCoverImage();
            }
            PRISForwardActivity.start(context, shareText, coverImage, type, subscribe, "Article");
        }
    }

    /**
     * Broadcasts an event whose data is the source id.
     */
    public static void sendEventWithId(String id, int eventType) {
        ServiceEvent event = new ServiceEvent();
        event.data = id;
        event.eventType = eventType;
        ArticleManager.getInstance().sendEvent(event);
    }

    @Override
    public void onViewChanged(View v, boolean isReverse) {
        refreshHintText.setVisibility(View.VISIBLE);
        if (isReverse) {
            refreshHintText.setText(2131756939);
        } else {
            refreshHintText.setText(2131756864);
        }
    }

    @Override
    public void onViewUpdating(View v) {
        refreshHintText.setVisibility(View.VISIBLE);
        refreshHintText.setText(2131756171);
    }

    @Override
    public void onViewUpdateFinish(View v) {
        refreshHintText.setVisibility(View.INVISIBLE);
        refreshHintText.setText("");
    }

    @Override
    public void onPullStart() {
        if (refreshHintText != null) {
            if (refreshHintText.getVisibility() != View.VISIBLE) {
                refreshHintText.setVisibility(View.VISIBLE);
                refreshHintText.setText(2131756864);
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1.F,
                        Animation.RELATIVE_TO_SELF, 0);
                anim.setDuration(200);
                refreshHintText.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation aninmation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation aninmation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation aninmation) {
                        if (refreshHintText != null) {
                            refreshHintText.clearAnimation();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPullReset() {
        if (refreshHintText != null) {
            refreshHintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getStatName() {
        return "SourceList";
    }

    /**
     * Placeholder with zero rows, set while real rows are not bound; hasSourceAdapter detects it
     * to decide whether the footer loading view stays up.
     */
    private class EmptySourceAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            return null;
        }

    }

}
