/*
 * Shows a refreshable list of headline articles, fed by a shared request manager and a cursor
 * loader. onCreate registers a request listener and sends the first headline request through
 * refresh. Each request id goes into pendingRequests, and the listener acts only on replies whose
 * ids it can remove from there. The first network success starts the loader, and later successes
 * force it to reload. onCursorLoaded builds the adapter on first delivery, swaps in the cursor and
 * resets the footer and the loading flag. Scrolling to the end pages through loadMore,
 * pull-to-refresh asks for newer headlines, and a tip bar fades in and out to report results.
 */
package com.netease.pris.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.common.util.RecycleUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.image.video.ImageLoadManager;
import com.netease.pris.R;
import com.netease.pris.RequestListener;
import com.netease.pris.DataRequestManager;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.PullRefreshListener;
import com.netease.pris.activity.view.SelectedRefreshableListView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.AppConfig;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.navigation.SubscribeLauncher;
import com.netease.pris.statistics.AdStatistics;
import com.netease.pris.statistics.EventStatistics;
import com.netease.service.data.ArticleRecorder;

import java.util.LinkedList;

public class DiscoverSelectedInfoActivity extends BaseFragmentActivity implements LoaderCallbacks<Cursor>, OnClickListener, OnScrollListener, OnItemClickListener {

    /**
     * Loader id used by both initLoader and getLoader; being static, it is the same for every
     * instance of this activity.
     */
    static int loaderId = 0;
    private Subscribe subscribe;
    /**
     * Set with lastArticlePos from the result of request code 4096 and passed back into
     * launchFromList on the next plain list click.
     */
    private String lastArticleId;
    private int lastArticlePos;

    /**
     * True from onCreate until the first onPause, so the first onResume skips reloading visible
     * images; later resumes reload them.
     */
    private boolean resumed;

    private TextView hintView;

    SelectedRefreshableListView listView;
    com.netease.pris.activity.adapter.ArticleListAdapter adapter;
    private View footerView;
    private View noMoreView;
    private Button retryButton;
    private ProgressBar loadingProgress;
    private LinearLayout loadingLayout;
    private TextView loadingText;

    private ViewStub errorStub;
    View errorView;
    View emptyView;

    int savedPosition;
    /**
     * List row index, header count included, taken from a returned article screen and applied by
     * restoreScrollState.
     */
    int restoredPosition;
    View tipView;
    TextView tipText;
    private Animation tipAnimation;
    Animation refreshAnimation;
    /**
     * Ids of requests this activity sent; the manager is a shared singleton, so replies whose ids
     * are not found here are dropped by the listener.
     */
    LinkedList<Integer> pendingRequests = new LinkedList<Integer>();
    Handler handler = new Handler();
    /**
     * Guards loadMore. It is set there and cleared in onCursorLoaded or onError; onSuccess leaves
     * it set until the reloaded cursor arrives.
     */
    boolean loading = false;

    /**
     * True while a pull refresh is outstanding. While set, reaching the list end shows a wait
     * toast instead of paging, and plain item clicks open the article with the headline flag.
     */
    boolean headlineMode = false;
    /**
     * Copied from the remains flag of each successful reply; once false, loadMore returns at once.
     */
    boolean hasMore = true;

    /**
     * Set in onSuccess just before initLoader: a refreshed count of 0 or more makes it false, a
     * negative one makes it true. onCursorLoaded reads it once, when it builds the adapter.
     */
    boolean firstLoad = true;
    /**
     * When true at adapter creation, the initial scroll uses setSelectionFromTop with a zero
     * offset and the flag is then cleared.
     */
    private boolean needsScrollTop = false;
    /**
     * Read once from the config in onCreate and handed to the adapter when it is built.
     */
    private boolean shouldLoadImages = false;

    /**
     * Requests the next page unless a load is running or the last result said nothing remains.
     * loading is cleared in onCursorLoaded, or in onError.
     */
    final void loadMore()
    {
        if (!hasMore ||  loading)
        {
            return;
        }
        loading = true;

        // The footer change is posted, so it runs after the current scroll or click callback has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(true);
            }
        });

        // The request needs the adapter's load-more parameter, so it is sent only once the adapter
        // exists; paging stays disabled on the adapter until the reply is handled.
        if (adapter != null)
        {
            adapter.setLoadEnabled(false);
            int id = DataRequestManager.getInstance().requestMoreArticles(adapter.getLoadMoreParam(), true);
            pendingRequests.add(id);
        }
    }

    /**
     * Showing the spinner also hides the no-more text, so the footer shows one state at a time.
     * Hiding only collapses the loading layout and leaves noMoreView unchanged.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.discover_loading);
            if (noMoreView != null && noMoreView.getVisibility() != View.GONE) {
                noMoreView.setVisibility(View.GONE);
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A visible noMoreView also stops onScroll from paging, because onScroll checks it first.
     */
    private void setNoMoreVisible(boolean visible) {
        if (visible) {
            noMoreView.setVisibility(View.VISIBLE);
        }
        else
        {
            noMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        shouldLoadImages = !AppConfig.isImageDisabled();

        applyTheme(true);
        // Registered before refresh below, so the reply to the initial request reaches
        // mRequestListener; it is removed again in onDestroy.
        DataRequestManager.getInstance().addListener(mRequestListener);

        setContentView(R.layout.discover_selected_info_activity);
        // 设置标题
        setTitle(getIntent().getStringExtra("title"));

        FlingRelativeLayout rootView = (FlingRelativeLayout) findViewById(R.id.fling_root);
        rootView.setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener() {
            @Override
            public void onRightDirection() {
                finish();
            }
        });
        hintView = (TextView)findViewById(R.id.listview_hint);
        hintView.setVisibility(View.GONE);
        hintView.setText(R.string.discover_hint);
        int hPaddingDp = 16;
        // Converts 16 dp to pixels for the current density; at a density of 2.0 this gives 32 px
        // of left and right padding.
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hPaddingDp, getResources().getDisplayMetrics());
        hintView.setPadding(hPadding, 0, hPadding, 0);

        findViewById(R.id.listview_hint_close).setOnClickListener(this);

        // This Subscribe is given to the cursor loader and to launchFromList.
        subscribe = new Subscribe("-7");
        // Runs before the list and empty views are looked up. errorView and adapter are still null
        // here, so this call only sends the first headline request.
        refresh();

        tipText = (TextView) findViewById(R.id.tip_text);
        tipView = findViewById(R.id.tip_bar);

        listView = (SelectedRefreshableListView) findViewById(R.id.content_layout);
        listView.init();
        listView.setDivider(null);
        listView.setDividerHeight(0);

        emptyView = findViewById(R.id.empty_view);

        errorStub = (ViewStub)findViewById(R.id.error_stub);
        // inflate() on a ViewStub calls this listener before it returns, which is how
        // setErrorVisible finds errorView right after inflating.
        errorStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                errorView = inflated;
            }
        });


        // Inflated against the list for its layout params but not attached to it; addFooterView
        // below adds it. The footer holds the spinner, the no-more text and the retry button.
        footerView = getLayoutInflater().inflate(R.layout.discover_selected_list_footer, listView, false);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.list_loading_indicator);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.list_loading_progress);
        loadingText = (TextView) footerView.findViewById(R.id.list_loading_text);
        noMoreView = footerView.findViewById(R.id.no_more_text);
        retryButton = (Button) footerView.findViewById(R.id.retry_button);

        // Retry sets the footer by hand, then calls loadMore, which still returns early if hasMore
        // is false or a load is running.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingVisible(true);
                setNoMoreVisible(false);
                loadMore();
            }
        });

        // Added before setAdapter in onCursorLoaded. From then on the list wraps the adapter in a
        // HeaderViewListAdapter, which onItemClick and toAdapterPosition allow for.
        listView.addFooterView(footerView);
        listView.setOnUpdateTask(new PullRefreshListener() {
            @Override
            public void onUpdate(boolean isNetworkAvailable) {
                // A pull during another load is refused: a toast is shown, and the pull is ended
                // on a later pass so the list leaves its refreshing state.
                if (loading)
                {
                    ToastUtils.showToast(DiscoverSelectedInfoActivity.this, R.string.discover_wait_loading);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            if (adapter != null)
                            {
                                adapter.setSelectedId((String)null);
                            }
                        }
                    });
                }
                else
                {
                    // The anchor id is the first article that is not an ad. For example, items
                    // [ad, "a1", "a2"] give "a1", and an empty or missing adapter gives null.
                    String id = null;
                    if (adapter != null)
                    {
                        final int N = adapter.getCount();
                        for (int i = 0; i < N; i++)
                        {
                            Article article = adapter.getArticle(i);
                            if (article != null && !article.isAD())
                            {
                                id = article.getId();
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setLoadEnabled(false);
                    }
                    headlineMode = true;
                    // The first argument is the inverse of network availability. The tag is passed
                    // back as arg and is matched in onSuccess to choose the tip text.
                    int requestId = DataRequestManager.getInstance().requestHeadlines(!isNetworkAvailable, id, true, "pull_refresh_tag");
                    pendingRequests.add(requestId);
                }
            }
        });
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Each row moved to the scrap heap goes through RecycleUtil.recycle.
                RecycleUtil.recycle(view);
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            // Runs only on resumes after a pause, because the flag is set to true at the end of
            // onCreate.
            ImageLoadManager.getInstance().reloadVisible(listView, adapter, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    protected void onDestroy() {
        if (listView != null)
        {
            // Recycles the list, then removes the listener so the singleton manager no longer
            // holds this activity.
            RecycleUtil.recycle(listView);
        }
        DataRequestManager.getInstance().removeListener(mRequestListener);

        super.onDestroy();
    }

    @Override
    public void onReload() {
        // The theme is applied before the superclass reload, and the adapter is then told to
        // redraw its rows.
        applyTheme(true);
        super.onReload();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void restoreScrollState() {
        // Acts only on API level 10 and lower; on newer levels this method does nothing. It is
        // called from animTask after the tip starts to fade out.
        if (Build.VERSION.SDK_INT <= 10) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        listView.setSelection(restoredPosition);
                    }
                }
            });

        }
    }

    /**
     * The first call inflates the stub, whatever the argument is, and the inflate listener fills
     * errorView. Clicking the shown error view runs refresh again.
     */
    private void setErrorVisible(boolean visible) {
        if (errorView == null) {
            errorStub.inflate();
        }
        if (errorView != null && !visible) {
            errorView.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        }
        if (errorView != null && visible) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }


    final void refresh() {
        // If an earlier failure left the error view showing, it is swapped for the empty view and
        // the footer spinner is hidden while the new request runs.
        boolean errorVisible = errorView != null && errorView.getVisibility() == View.VISIBLE;
        if (errorVisible) {
            setLoadingVisible(false);
            showEmptyView();
        }

        if (adapter != null) {
            adapter.setLoadEnabled(false);
        }

        // Sent with no anchor id and the tag "init_refresh". That tag is not "pull_refresh_tag",
        // so onSuccess shows no tip for this request.
        int id = DataRequestManager.getInstance().requestHeadlines(true, null, true, "init_refresh");
        pendingRequests.add(id);
    }

    /**
     * The fade-in animation is loaded once and reused. Its end listener clears any pending
     * animTask and schedules it again 2000 ms later, so repeated tips do not stack fade-outs.
     */
    final void playTipAnimation() {
        if (tipAnimation == null) {
            tipAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
            tipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.removeCallbacks(animTask);
                    handler.postDelayed(animTask, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        tipView.clearAnimation();
        tipView.setAnimation(tipAnimation);
        tipAnimation.start();
    }

    /**
     * Fades the tip out only if it is still visible, and sets it to GONE when the fade ends. It
     * then asks restoreScrollState to reapply restoredPosition.
     */
    Runnable animTask = new Runnable() {
        @Override
        public void run() {
            if (tipView.getVisibility() == View.VISIBLE) {
                if (refreshAnimation == null) {
                    refreshAnimation = AnimationUtils.loadAnimation(DiscoverSelectedInfoActivity.this, R.anim.fade_out_anim);
                    refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tipView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                tipView.clearAnimation();
                tipView.setAnimation(refreshAnimation);
                refreshAnimation.start();
                restoreScrollState();
            }
        }
    };

    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onError(int id, int errorCode, String error, boolean allFromLocal, Object arg) {
            // Replies for ids this activity did not send, or has already handled, are ignored.
            if (!pendingRequests.remove(Integer.valueOf(id)))
            {
                return;
            }
            // A network failure shows the error tip, ends any pull and leaves headlineMode. With
            // no adapter, the full error view replaces the empty view; with an adapter, the list
            // stays and the error view is hidden.
            if (!allFromLocal) {
                tipText.setBackgroundResource(R.drawable.discover_tip_bg_error);
                tipText.setText(getString(R.string.discover_refresh_failed));
                listView.onRefreshComplete();
                playTipAnimation();
                headlineMode = false;
                if (adapter == null) {
                    emptyView.setVisibility(View.GONE);
                    setErrorVisible(true);
                } else {
                    adapter.setSelectedId((String) null);
                    emptyView.setVisibility(View.GONE);
                    setErrorVisible(false);
                }
            }


            if (adapter != null) {
                adapter.setLoadEnabled(true);
            }
            setLoadingVisible(false);
            // After any failure the footer shows the no-more text, which blocks paging from
            // onScroll until retry or a fresh cursor hides it.
            setNoMoreVisible(true);
            loading = false;
        }

        @Override
        public void onSuccess(int id, int refreshed, boolean remains, boolean allFromLocal, int total, Object arg) {
            if (!pendingRequests.remove(Integer.valueOf(id)))
            {
                return;
            }
            if (!allFromLocal) {
                // The first network reply with no adapter yet starts the loader; its cursor then
                // arrives in onCursorLoaded. Later replies force the existing loader to reload.
                if (adapter == null) {
                    if (refreshed >= 0) {
                        firstLoad = false;
                    } else {
                        firstLoad = true;
                    }
                    getSupportLoaderManager().initLoader(loaderId, null, DiscoverSelectedInfoActivity.this);
                } else {
                    headlineMode = false;
                    if (arg != null && arg instanceof String) {
                        if ("pull_refresh_tag".equals((String) arg)) {
                            tipText.setBackgroundResource(R.drawable.discover_tip_bg);
                            // total is the count put into the tip text; for example, a total of 5
                            // fills the new-articles string with 5, and 0 picks the
                            // no-new-articles text.
                            if (total > 0) {
                                tipText.setText(getString(R.string.discover_new_articles, total));
                            } else {
                                tipText.setText(getString(R.string.discover_no_new_articles));
                            }
                            playTipAnimation();
                        }
                    }
                    Loader<Cursor> loader = getSupportLoaderManager().getLoader(loaderId);
                    if (loader != null) {
                        loader.forceLoad();
                    }
                }
            } else {
                // Replies served only from local data also just force a reload; they do not change
                // headlineMode or end the pull.
                Loader<Cursor> loader = getSupportLoaderManager().getLoader(loaderId);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
            if (!allFromLocal) {
                if (listView != null) {
                    listView.onRefreshComplete();
                    if (adapter != null)
                    {
                        adapter.setSelectedId((String)null);
                    }
                }
            }
            if (adapter != null) {
                adapter.setLoadEnabled(true);
            }
            // hasMore is updated on every accepted success, including local-only ones.
            hasMore = remains;
        }
    };

    @Override
    public void onClick(View v) {
        // Only the hint's close button is routed here, and it opens UserHobbyActivity.
        switch (v.getId()) {
            case R.id.listview_hint_close:
                UserHobbyActivity.launch(this);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer row counts in totalItemCount. For example, first visible 8 plus 5 visible
        // gives 13; with 13 rows in total the end is reached and a page is requested.
        if (noMoreView.getVisibility() != View.VISIBLE && listView.canLoadMore()) {
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (totalItemCount > 0 && lastInScreen >= totalItemCount) {
                if (headlineMode)
                {
                    ToastUtils.showToast(this, R.string.discover_wait_loading);
                }
                else
                {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (absListView != null) {
            int lastVisiblePosition = absListView.getLastVisiblePosition();
            int lastPosition = absListView.getCount() - 1;
            // Fires when scrolling stops on the last row. lastPosition > 0 needs at least two
            // rows, footer included. Double calls together with onScroll are absorbed by
            // loadMore's own guard.
            if ((scrollState == SCROLL_STATE_IDLE) //滚动停止时触发
                    && lastPosition > 0
                    && lastVisiblePosition == lastPosition) {
                if (headlineMode)
                {
                    ToastUtils.showToast(this, R.string.discover_wait_loading);
                }
                else
                {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null || adapter == null) {
            return;
        }
        // List positions include header rows; with one header, a click on position 3 maps to
        // adapter index 2.
        ListAdapter la = listView.getAdapter();
        int adapterPosition;
        if (la instanceof HeaderViewListAdapter)
        {
            adapterPosition = position - ((HeaderViewListAdapter)la).getHeadersCount();
        }
        else
        {
            adapterPosition = position;
        }
        Article item = adapter.getArticle(adapterPosition);
        if (item == null)
        {
            return;
        }
        // The checks run in order: ads open a category, special topics open their subscription,
        // and only other articles look at headlineMode.
        if (item.isAD())
        {
            AdStatistics.onAdClicked(item.getAdItem().getMainTitle(), true);
            SubActionUtils.openCategory(this, new SubCenterCategory(item.getAdItem()));
        }
        else if (item.isSpecialTopic())
        {
            Subscribe subscribe = item.getSpecialTopic();
            subscribe.setFromHeadline(true);
            SubscribeLauncher.open(this, subscribe);
            ArticleRecorder.getInstance().record(item, subscribe);
        }
        else if (headlineMode)
        {
            item.setFromHeadline();
            ArticleContentActivity.launch(this, item);
            EventStatistics.track(4105, "headline_1", item.getId(), item.getArticleTypeValue(), item.getArticleFlag(), 0L);
        }
        else
        {
            // Plain list clicks pass the adapter index together with the last article id and
            // position taken from the previous result.
            ArticleContentActivity.launchFromList(this, null, adapterPosition, subscribe, null, item.getId(), lastArticleId, lastArticlePos);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // initLoader is called with null args, so hasCache is false unless some caller passes a
        // bundle.
        boolean hasCache;
        if (args != null)
        {
            hasCache = args.getBoolean("hasCache");
        }
        else
        {
            hasCache = false;
        }

        ArticleCursorLoader loader = new ArticleCursorLoader(this, subscribe, hasCache);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // Passes straight on to onCursorLoaded, which holds the handling.
        onCursorLoaded(loader, (Cursor)cursor);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The adapter is built on the first cursor, so before that every adapter null check in
        // this class skips its work.
        if (adapter == null) {
            adapter = new com.netease.pris.activity.adapter.ArticleListAdapter(this, null, shouldLoadImages);
            adapter.attachListView(listView);
            listView.setAdapter(adapter);
            if (firstLoad) {
                if (needsScrollTop)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                            {
                                // adapter is non-null here and declared as this adapter type, so
                                // the expression gives row 1. The call is posted so it runs after
                                // the list has taken the new adapter.
                                listView.setSelectionFromTop(adapter instanceof com.netease.pris.activity.adapter.ArticleListAdapter ? 1 : 0, 0);
                            }
                        }
                    });
                    needsScrollTop = false;
                }
                else
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                            {
                                listView.setSelection(adapter instanceof com.netease.pris.activity.adapter.ArticleListAdapter ? 1 : 0);
                            }
                        }
                    });
                }
            }
            else
            {
                // A first load with firstLoad false does no initial scroll, and it resets the flag
                // to true.
                firstLoad = true;
            }
        }
        // Putting in the new cursor and re-enabling paging, then clearing the footer and loading,
        // lets the next loadMore call proceed.
        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.setLoadEnabled(true);
        }
        showListView();
        setLoadingVisible(false);
        setNoMoreVisible(false);
        loading = false;
    }

    /**
     * Each view's visibility is changed only when it differs from the target state.
     */
    private void showListView() {
        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor from the adapter when the loader resets.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Turns an adapter index into a list row by adding the header count, after raising negative
     * values to 0. For example, with one header, 4 becomes 5 and -2 becomes 1.
     */
    private int toAdapterPosition(int position) {
        if (position < 0) {
            position = 0;
        }
        ListAdapter la = listView.getAdapter();
        int result = position;
        if (la instanceof HeaderViewListAdapter)
        {
            result = position + ((HeaderViewListAdapter)la).getHeadersCount();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4096:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The returned position is converted to a list row for restoreScrollState.
                        // lastArticlePos falls back to -1 when the extra is missing.
                        restoredPosition = toAdapterPosition(bundle.getInt("position"));
                        lastArticleId = bundle.getString("last_article_id");
                        lastArticlePos = bundle.getInt("last_article_pos", -1);
                    }
                }
                break;
            case 4369:
                if (resultCode == Activity.RESULT_OK && listView != null)
                {
                    // An OK result for request code 4369 starts a pull refresh on the list.
                    listView.startRefresh();
                }
                break;
            default:
                break;
        }
    }
}
