/*
 * Shows the user's favorite articles in a pull-to-refresh list backed by a database cursor, and
 * keeps that list in step with server requests. onCreate registers favoriteListener with
 * ArticleManager, builds the views, then starts a CursorLoadTask that queries FavoriteStore off
 * the main thread and, on the main thread, attaches a FavoriteListAdapter to the cursor. Refresh,
 * local query, paging and removal requests all go through requestFavorites, which records each
 * returned id in pendingRequests. The listener callbacks act only on ids they find and remove from
 * that list, then requery the cursor, adjust favoriteCount and the title, and switch between the
 * list and the empty view. onDestroy removes the listener, detaches the adapter and closes the
 * cursor.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.activity.util.DialogUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.prefs.DraftStore;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.FavoriteListAdapter;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.RightDirectionListener;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.db.FavoriteStore;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.DisplayUtils2;
import com.netease.pris.util.TaskUtils;
import com.netease.pris.util.Util;
import com.netease.service.account.AccountManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FavoriteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set to this activity in onCreate; used wherever the anonymous listeners and dialogs need a
     * Context.
     */
    private Context context;
    // ListView
    private PullToRefreshListView listView;
    /**
     * Written on the background thread by CursorLoadTask.loadCursor and handed to the adapter;
     * closed in onDestroy only after the adapter has been detached from it.
     */
    private Cursor favoriteCursor;
    private FavoriteListAdapter adapter;

    /**
     * Count shown in the title; it can exceed the cursor's rows because a larger server total is
     * preferred. It is saved in onSaveInstanceState and restored in onCreate.
     */
    private int favoriteCount = 0;

    /**
     * Shown instead of listView whenever there is nothing to list.
     */
    private View emptyView;
    // footer for more loading
    private View footerView;
    // loading view.
    private View loadingView;
    /**
     * Children of footerView, switched on and off by setFooterLoading.
     */
    private LinearLayout footerLoadingLayout;
    private ProgressBar footerProgress;
    private TextView footerTextView;
    String footerHint;

    // remembering state.
    private String nextUrl = null;

    /**
     * Adapter index of the last clicked or long-pressed row, computed as the list position minus
     * one.
     */
    private int selectedPosition = 0;

    // remembering the selected article index.
    private String selectedArticleId;
    /**
     * Reset to -1 together with selectedArticleId by selectArticle when a different article is
     * picked.
     */
    private int selectedArticleIndex = -1;


    // operation request ids.
    private int pendingRequestId = 0;
    /**
     * Ids of requests this screen issued and has not yet seen answered. A callback whose id is not
     * in the list is ignored, and each id is removed when its callback runs, so a result is
     * handled at most once.
     */
    private LinkedList<Integer> pendingRequests = new LinkedList<Integer>();

    /**
     * Cursor load started in onCreate; cancelled in onDestroy.
     */
    private CursorLoadTask loadTask;
    /**
     * Makes the first onResume after a fresh create skip updateEmptyState; it starts false when
     * state is restored.
     */
    private boolean isFirstLoad = true;
    /**
     * Read once in onCreate. When true, no local query is issued and the retry layout is never
     * swapped in.
     */
    private boolean isOfflineMode = false;
    private String defaultTitle = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, FavoriteListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeEnabled(true);

        context = this;

        // Registered before any request is issued later in onCreate, so callbacks for those
        // requests reach this screen; removed again in onDestroy.
        ArticleManager.getInstance().addListener(favoriteListener);

        setDefaultTitle();
        setContentView(R.layout.activity_favorition_list);

        // Must run before the cursor task finishes or any callback arrives, since both use
        // listView, footerView and loadingView.
        initViews();

        isOfflineMode = AccountManager.getInstance().isOfflineMode();

        // Offline mode may only show a sync tip; otherwise a local favorites query (opt 505) is
        // issued.
        if (isOfflineMode) {
            showSyncTipIfNeeded();
        } else {
            loadLocalFavorites();
        }

        boolean needRefresh = true;
        // On recreation the saved paging link and count come back and the cursor load skips the
        // server refresh; a fresh start refreshes once the cursor is attached.
        if (null != savedInstanceState) {
            nextUrl = savedInstanceState.getString("next_url");
            favoriteCount = savedInstanceState.getInt("favorite_count");
            isFirstLoad = false;
            needRefresh = false;
        } else {
            isFirstLoad = true;
        }

        // The second argument decides whether applyCursor requests a server refresh or just
        // settles the empty state and hides the loading UI.
        loadTask = new CursorLoadTask(this, needRefresh);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        setThemeEnabled(true);
        super.onResume();

        // The first resume after a fresh create only clears the flag; later resumes recount
        // through updateEmptyState, provided the adapter already exists.
        if(isFirstLoad){
            isFirstLoad = false;
        }else{
            if(null != adapter)
                updateEmptyState();
        }
    }

    /**
     * Requires a non-null adapter. Subtracts the count returned by FavoriteStore.clearRemoved from
     * favoriteCount but never goes below the adapter's rows: favoriteCount 30, 2 returned, 25 rows
     * gives 28; favoriteCount 10, 0 returned, 12 rows gives 12. The empty view replaces the list
     * only when the adapter has no rows.
     */
    private void  updateEmptyState(){
        int localCount = FavoriteStore.clearRemoved(this);
        int listCount = adapter.getCount();
        int tempCount = favoriteCount - localCount;
        int count = tempCount >= listCount ? tempCount : listCount;
        updateFavoriteCount(count);
        if(adapter.getCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void applyTheme(){
        super.applyTheme();
        // Each view is null-checked so the skin can be applied before the views or adapter exist;
        // a transparent cache colour hint keeps the skinned background visible while scrolling.
        if (null != listView){
            ((ListView) listView.getRefreshableView()).setDivider(null);
            ((ListView) listView.getRefreshableView()).setDividerHeight(0);
            ((ListView) listView.getRefreshableView()).setCacheColorHint(0x00000000);
        }
        if (null != adapter){
            // Makes visible rows rebind with the new skin colours.
            adapter.notifyDataSetChanged();
        }
        if(null != footerView){
            footerTextView.setTextColor(SkinManager.getInstance(this).getColor(R.color.foot_view_text_color));
            footerView.setBackgroundColor(SkinManager.getInstance(this).getColor(R.color.foot_view_bg_color));
        }
        findViewById(R.id.fling_layout).setBackgroundColor(SkinManager.getInstance(this).getColor(R.color.support_night_background_default));
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("next_url", nextUrl);
        outState.putInt("favorite_count", favoriteCount);
    }

    @Override
    protected void onLeave(){
        MAStatistic.trackEvent("", new String[0]);
        super.onLeave();
    }

    @Override
    public void onDestroy() {
        ArticleManager.getInstance().removeListener(favoriteListener);

        if (null != footerProgress)
            footerProgress.setVisibility(View.GONE);

        if (null != pendingRequests){
            pendingRequests.clear();
        }
        if (null != adapter){
            // The adapter lets go of the cursor before it is closed, so the list never reads a
            // closed cursor.
            adapter.changeCursor(null);
        }
        if (null != favoriteCursor){
            favoriteCursor.close();
            favoriteCursor=null;
        }

        super.onDestroy();
        // Cancels the initial cursor load if it is still running.
        if (null != loadTask) {
            Util.cancelTask(loadTask);
            loadTask = null;
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        // Logs a page event for the back key, then leaves the default handling to finish the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            PrisStatistic.logPageEvent(getStatisticPageName(), 624);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs from onCreate and again from onClick after the retry layout; it re-finds every view
     * from the current content view. The list starts hidden until a cursor result or callback
     * chooses between it and the empty view. The footer added here is removed when loading ends,
     * and loadMore adds it again.
     */
    private void initViews() {
        // initialize list view.
        listView = (PullToRefreshListView) this.findViewById(R.id.topic_list);
        listView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty);
        footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_foot_view, null);
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
        ((ListView) listView.getRefreshableView()).setFooterDividersEnabled(false);

        footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.pull_to_refresh_footer_loading_layout);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_footer_progress);
        footerTextView = (TextView) footerView.findViewById(R.id.pull_to_refresh_footer_text);

        loadingView = findViewById(R.id.loading);
        Context ctx = context;
        footerHint = ctx.getString(R.string.list_footer_click_for_more);

        // Pulling down issues a server refresh (opt 500); pulling up does nothing, because paging
        // is driven by scrollListener.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFavorites();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnItemClickListener(this);
        ((ListView) listView.getRefreshableView()).setOnItemLongClickListener(this);
        listView.setOnScrollListener(scrollListener);

        ((FlingLinearLayout)findViewById(R.id.fling_layout)).setRightDirectionListener(new RightDirectionListener() {
            @Override
            public void onRightFling() {
                finish();
            }
        });
    }

    private void setDefaultTitle() {
        setTitle(R.string.topmenu_subcribelist);
        defaultTitle = getResources().getString(R.string.topmenu_subcribelist);
    }

    /**
     * Skips the title rebuild when the count is unchanged. A positive count appends the
     * catalog_title_postfix suffix with the count; zero shows the bare title.
     */
    private void updateFavoriteCount(int count) {
        if (favoriteCount == count)
            return;

        favoriteCount = count;
        String title = getString(R.string.topmenu_subcribelist);
        if (count > 0)
            title += getString(R.string.catalog_title_postfix, count);
        setTitle(title);
    }

    /**
     * Maps an operation code to an ArticleManager call and records the returned id: 500 queries
     * favorites, 502 removes the given Article, 504 loads the page at the given link, 505 queries
     * local favorites. Any other code returns without recording anything. pendingRequestId keeps
     * only the latest id, while pendingRequests keeps every one still outstanding.
     */
    private void requestFavorites(int opt, Object data, String nextUrl, String sub_id) {

        switch (opt) {
            case 500:
                pendingRequestId = ArticleManager.getInstance().queryFavorites();
                break;
            case 502:
                pendingRequestId = ArticleManager.getInstance().removeFavorite((Article) data);
                break;
            case 504:
                pendingRequestId = ArticleManager.getInstance().loadMoreFavorites(nextUrl);
                break;
            case 505:
                pendingRequestId = ArticleManager.getInstance().queryLocalFavorites();
                break;
            default:
                return;
        }
        pendingRequests.add(new Integer(pendingRequestId));
    }

    private void loadLocalFavorites() {
        requestFavorites(505, null, null, null);
    }

    private void refreshFavorites() {
        requestFavorites(500, null, null, null);
    }

    private void removeFavorite(Article article) {
        requestFavorites(502, article, null, null);
    }

    /**
     * Shows the dialog only when TaskUtils.isIntervalPassed reports the interval since
     * DraftStore's last sync-tip time has passed.
     */
    private void showSyncTipIfNeeded() {
        if (!TaskUtils.isIntervalPassed(DraftStore.getLastSyncTipTime(), 20, 20)) {
            return;
        }
        DialogUtils.showErrorDialog(context, 2);
    }

    /**
     * Looks up the article at selectedPosition and returns early if it or its id is missing. A
     * different id from the remembered selectedArticleId clears the remembered id and index.
     */
    private void selectArticle() {
        FavoriteStore.clearRemoved(context);

        new Subscribe("-2",defaultTitle);
        Article article = (Article) adapter.getItem(selectedPosition);

        if (article == null || article.getId() == null) {
            return;
        }

        if (!article.getId().equals(selectedArticleId)) {
            selectedArticleId = null;
            selectedArticleIndex = -1;
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // More than one footer entry is taken to mean a page load is already in flight, so
            // scrolling starts no other.
            if (((ListView) listView.getRefreshableView()).getFooterViewsCount() > 1)
                return;

            // load the next page once the last item becomes visible
            if (0 < totalItemCount && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                loadMore();
            }
        }
    };

    /**
     * Showing sets the progress bar and the loading text; hiding only hides the layout and leaves
     * the text and progress as they were.
     */
    private void setFooterLoading(boolean loading) {
        if (loading) {
            footerLoadingLayout.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerTextView.setText(R.string.list_footer_loading);
        } else {
            footerLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No nextUrl means there is no further page, so nothing happens. Otherwise opt 504 is issued
     * and the footer is attached as a loading indicator until onFavoritesLoaded or
     * onFavoritesLoadFailed removes it.
     */
    private void loadMore() {
        if (nextUrl == null) {
            return;
        }

        requestFavorites(504, null, nextUrl, null);
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        setFooterLoading(true);
    }

    /**
     * Receives ArticleManager results; every callback first removes its id from pendingRequests
     * and returns if it was not there.
     */
    DataListener favoriteListener = new DataListener() {

        @Override
        public void onFavoritesLoaded(int requestId, PRISDocument data, boolean hasMoreData) {
            if (!pendingRequests.remove(Integer.valueOf(requestId))) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
            setFooterLoading(false);

            // The cursor is requeried so adapter.getCount reflects the store after the request
            // before anything is counted.
            if (adapter.getCursor() != null) {
                adapter.getCursor().requery();

                int localCount = adapter.getCount();
                // With no further page the count is the larger of the rows and data.getTotalCount:
                // 12 rows and a total of 40 gives 40, 12 rows and a total of 0 gives 12. With more
                // pages the count is only raised to the row count, never lowered.
                if (!hasMoreData) {
                    if (null != data) {
                        int tempCount = data.getTotalCount();
                        int count = localCount > tempCount ? localCount : tempCount;
                        updateFavoriteCount(count);
                    }
                } else if (hasMoreData && favoriteCount < localCount) {
                    updateFavoriteCount(localCount);
                }

                // An empty list with no network outside offline mode swaps in the retry layout,
                // whose button leads to onClick.
                if (localCount == 0) {
                    if (!isOfflineMode && !isNetworkConnected()) {
                        setContentView(R.layout.empty_content_layout);
                        bindEmptyRetry();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            loadingView.setVisibility(View.GONE);

            // The previous link is kept in n and nextUrl cleared first, so a response with no
            // data, no metadata or an empty next link ends paging.
            String n = nextUrl;
            nextUrl = null;

            if (null != data && null != data.feedMetadata) {
                String tempNextUrl = data.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
                // stop paging when the same next link comes back again
                if (!TextUtils.isEmpty(tempNextUrl)) {
                    nextUrl = tempNextUrl.equals(n) ? null : tempNextUrl;
                }
            }

            // Ends the pull-to-refresh state in every case that reaches here, even when the
            // adapter has no cursor.
            listView.onRefreshComplete();
        }

        @Override
        public void onFavoritesLoadFailed(int opt, int errorId, String descr, boolean isRemoving) {
            if (!pendingRequests.remove(Integer.valueOf(opt))) {
                return;
            }

            setFooterLoading(false);

            // The retry layout replaces the screen only when nothing is listed, the app is not
            // offline and there is no network; the error dialog is shown in every case.
            if (adapter.getCount() == 0 && !isOfflineMode && !isNetworkConnected()) {
                setContentView(R.layout.empty_content_layout);
                bindEmptyRetry();
            }

            // The footer is removed only if one is attached.
            if (null != listView
                    && ((ListView) listView.getRefreshableView()).getFooterViewsCount() > 0)
                ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
            loadingView.setVisibility(View.GONE);
            DialogUtils.showErrorDialog(context, errorId);
        }

        @Override
        public void onFavoritesRemoved(int opt, PRISDocument result) {
            if (!pendingRequests.remove(Integer.valueOf(opt))) {
                return;
            }

            // A null result has already consumed its id and changes nothing.
            if (result == null)
                return;

            // The new count is favoriteCount minus the successes, never below the cursor's rows:
            // 20, 1 success and 15 rows gives 19; 3, 1 success and 5 rows gives 5. The empty view
            // here follows that count, not the adapter's rows.
            FavoriteStore.clearRemoved(FavoriteListActivity.this);
            int localCount = adapter.getCursor().getCount();
            int fetcedCount = result.successList.size();
            int tempCount = favoriteCount - fetcedCount;
            int count = tempCount >= localCount ? tempCount : localCount;
            updateFavoriteCount(count);
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // Any success shows a fixed message; otherwise the message of the first failure is
            // shown.
            if (result.successList.size() > 0) {

                Toast.makeText(context, R.string.rights_top_text, Toast.LENGTH_SHORT).show();
            } else if (result.failureList.size() > 0) {
                Toast.makeText(context, result.failureList.getFirst().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFavoritesRemoveFailed(int opt, int errorId, String descr) {
            if (!pendingRequests.remove(Integer.valueOf(opt))) {
                return;
            }
            DialogUtils.showErrorDialog(context, errorId);
        }
    };

    /**
     * Converts the list position to an adapter index and offers a two-entry dialog: 0 selects the
     * article, 1 removes it through opt 502. The index is checked against the adapter again in the
     * dialog callback because the list can change while the dialog is open. Returning true
     * consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        selectedPosition = (int) (position - 1);
        final Article article = (Article) adapter.getItem(selectedPosition);
        ListDialog.show(FavoriteListActivity.this, article.getTitle(), R.array.DeleteCollection,
                new ListDialog.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int which) {

                        if (selectedPosition >= adapter.getCount() || selectedPosition < 0) {
                            Logger.d("FavoriteListActivity", "out of bound of mBaseAdapter");
                        } else {

                            switch (which) {
                                case 0:
                                    selectArticle();
                                    PrisStatistic.logPageEvent(getStatisticPageName(), 1650);
                                    break;
                                case 1:
                                    Article a = (Article) adapter.getItem(selectedPosition);
                                    removeFavorite(a);
                                    PrisStatistic.trackEvent(getStatisticPageName(), 1651, a.getTitle());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        return true;
    }

    /**
     * Same position-to-index conversion as the long press; statistics with the title are logged
     * only when an article exists, and the statistics are flushed on every click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = (int) (position - 1);
        Article a = (Article) adapter.getItem(selectedPosition);

        selectArticle();

        if (a != null) {
            PrisStatistic.trackEvent(getStatisticPageName(), 1650, a.getTitle());
            MAStatistic.trackEvent("", new String[]{});
        }

        PrisStatistic.flush();
    }

    /**
     * Connects the retry button of empty_content_layout to onClick.
     */
    void bindEmptyRetry (){
        ((LinearLayout)findViewById(R.id.empty_retry_reload)).setOnClickListener(this);
    }

    boolean isNetworkConnected()
    {
        return DisplayUtils2.isNetworkAvailable(this);
    }

    /**
     * Restores the normal layout, rebuilds the views and runs a new cursor load in refresh mode.
     */
    @Override
    public void onClick(View v) {
        setContentView(R.layout.activity_favorition_list);
        initViews();
        CursorLoadTask cursorLoadtask = new CursorLoadTask(this, true);
        cursorLoadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Using Cursor from DB Util to handle favorite list.
     */
    private class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {
        /**
         * The context is held weakly; once it is cleared, loadCursor yields null and applyCursor
         * does nothing.
         */
        private WeakReference<Context> contextRef;
        private boolean refreshMode = false;

        public CursorLoadTask(Context context, boolean isRefreshModel){
            contextRef = new WeakReference<Context>(context);
            refreshMode = isRefreshModel;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return loadCursor(params);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            applyCursor(result);
        }

        /**
         * Runs on the background thread and stores the cursor straight into the activity's
         * favoriteCursor field.
         */
        protected Cursor loadCursor(Void... params) {

            Context ctx = contextRef.get();
            if (null != ctx) {
                favoriteCursor = FavoriteStore.queryFavorites(ctx);
            } else {
                favoriteCursor = null;
            }
            return favoriteCursor;
        }

        /**
         * Runs on the main thread and builds a new adapter for each load, so a retry gets a fresh
         * one. Refresh mode asks the server and leaves the empty state to onFavoritesLoaded;
         * otherwise no request follows, so the empty state and loading UI are settled here.
         */
        protected void applyCursor(Cursor cursor) {

            Context ctx = contextRef.get();
            if (null == cursor || null == ctx) {
                return;
            }

            adapter = new FavoriteListAdapter(ctx, cursor, true);
            adapter.setFavoriteMode(true);
            listView.setAdapter(adapter);

            if (refreshMode) {
                refreshFavorites();
            }

            if(!refreshMode){
                updateEmptyState();
                loadingView.setVisibility(View.GONE);
                ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
                setFooterLoading(false);
            }
        }
    }
}
