/*
 * Lets the user browse their subscriptions and the feed sources each one offers, plus a selector
 * panel of feeds. initViews registers two ArticleManager listeners and requests the subscription
 * list. On success, loadSubscribes reads SubscribeStore on a worker looper, fills the subscription
 * list on the UI thread, selects the first entry, and showSubscribe requests its feed.
 * categoryListener handles that feed's reply, keeps the next-page link and reloads the source list
 * through CursorLoader, while scrolling to the end pages in more. Two id fields match replies to
 * requests: pendingRequestId for the subscription list and requestId for feed pages, each -1 when
 * idle.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.CursorLoader;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.FeedSourceAdapter;
import com.netease.pris.activity.adapter.SourcePanelCallback;
import com.netease.pris.activity.adapter.SubsAdapter;
import com.netease.pris.activity.view.SourcePanel;
import com.netease.pris.atom.LoadOptions;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.database.SubscribeStore;
import com.netease.pris.fragments.FeedStore;
import com.netease.pris.fragments.widgets.FeedNode;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.mall.view.worker.CategoryQuery;
import com.netease.pris.mall.view.worker.CategoryView;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.util.ClickGuard;
import com.netease.service.account.AccountManager;
import com.netease.service.base.event.ServiceEvent;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SubsAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SubsAddActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(R.layout.subscribe_add);

        initViews();
    }

    private CategoryQuery categoryQuery;
    private CategoryView categoryView;

    private Button searchButton;

    private SubsAdapter subsAdapter;
    private FeedSourceAdapter addAdapter;

    /**
     * Id of the outstanding feed or feed-page request, -1 when none. loadMore fires only at -1, so
     * at most one page request runs at a time.
     */
    private int requestId = -1;
    /**
     * Empty keyword passed to both requestSubscribes and SubscribeStore.query.
     */
    private String keyword = "";
    private Cursor subsCursor;
    private View titleBar;
    /**
     * subscribeList and itemStates are parallel lists shared by reference with SubsAdapter: entry
     * i of one belongs to entry i of the other.
     */
    private List<Subscribe> subscribeList = new ArrayList<Subscribe>();
    private List<SubsAdapter.ItemState> itemStates = new ArrayList<SubsAdapter.ItemState>();

    Handler handler = new Handler();

    private ListView subsListView;
    private ListView addListView;
    private View loadingView;
    private View emptyView;

    private void initViews() {
        setTitle(R.string.title_subscribe_addnew);
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.icon_search));
        searchButton.setOnClickListener(this);

        titleBar = findViewById(R.id.title_bar);
        subsListView = (ListView) findViewById(R.id.subscribe_list);
        addListView = (ListView) findViewById(R.id.add_list);
        loadingView = findViewById(R.id.loading_container);
        emptyView = findViewById(R.id.empty_view);

        // categoryView is built on CategoryQuery's thread looper, so work posted to it, as in
        // loadSubscribes, runs off the UI thread.
        categoryQuery = new CategoryQuery("query_info_categorys");
        categoryView = new CategoryView(categoryQuery.getThreadLooper());
        ArticleManager.getInstance().addListener(dataListener);
        ArticleManager.getInstance().addListener(categoryListener);
        // The listeners are added before the request goes out, so its reply can be matched against
        // pendingRequestId.
        pendingRequestId = ArticleManager.getInstance().requestSubscribes(keyword);

        subsAdapter = new SubsAdapter(this, subscribeList, itemStates);
        subsListView.setAdapter(subsAdapter);
        addAdapter = new FeedSourceAdapter(this, addedSubscribes);
        addListView.setAdapter(addAdapter);

        addListView.setOnScrollListener(scrollListener);

        emptyView.setOnClickListener(this);

        selectorPanel = new SourcePanel(findViewById(R.id.selector_container), getWindow());
        // Any change in the panel marks the Subscribe category as changed and broadcasts a type-24
        // service event.
        selectorPanel.setCallback(new SourcePanelCallback.Callback() {
            @Override
            public void onChanged() {
                AccountManager.getInstance().setCategoryChanged(DataCategory.Subscribe);
                ServiceEvent event = new ServiceEvent();
                event.type = 24;
                ArticleManager.getInstance().postEvent(event);
            }
        });
    }

    private Subscribe getSelectedSubscribe() {
        return selectedSubscribe;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        if (id == R.id.search) {
            PrisStatistic.trackEvent("trackSubscribeSearch");
            SearchActivity.start(this, DataChannel.All, DataCategory.Subscribe, 1, "");
        } else if (id == R.id.empty_view) {
            emptyView.setVisibility(View.GONE);
            findViewById(R.id.empty_progress).setVisibility(View.VISIBLE);
            pendingRequestId = ArticleManager.getInstance().requestSubscribes(keyword);
        }
    }

    private DataListener dataListener = new DataListener() {

        @Override
        public void onRequestSuccess(int requestId, PRISDocument result, boolean isPager) {
            if (pendingRequestId != requestId) {
                return;
            }
            pendingRequestId = -1;
            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_progress).setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadSubscribes();
        }

        @Override
        public void onRequestError(int requestId, int errno, String message, boolean isPager) {
            if (pendingRequestId != requestId) {
                return;
            }
            findViewById(R.id.content_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_progress).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            DialogUtils.showErrorDialog(SubsAddActivity.this, errno);
            pendingRequestId = -1;
        }

        @Override
        public void onServiceEvent(int id, ServiceEvent event) {
            // Type 36 makes the event's subscription current and requests its feed. Type 37
            // records the selected subscription, which highlightSelected later looks up.
            if (event.type == 36) {
                Subscribe d = (Subscribe) event.data;
                currentSubscribe = d;
                showSubscribe(currentSubscribe);
            } else if (event.type == 37) {
                selectedSubscribe = (Subscribe) event.data;
                addAdapter.setSelectedTitle(currentSubscribe.getTitle());
            }
        }

    };

    private String currentLink;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Example: with item 10 the first visible, 5 items visible and 15 in total, 10 + 5 = 15,
        // so loadMore runs. The totalItemCount > 0 check keeps an empty list, where 0 + 0 = 0,
        // from paging.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view == null) {
                return;
            }
            // Reached the end of the list: request the next page
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                loadMore();
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            int visibleSize = view.getLastVisiblePosition();
            int midSize = addAdapter.getCount();
        }
    };

    private SourcePanel selectorPanel;

    private Subscribe selectedSubscribe;
    private Subscribe currentSubscribe;
    /**
     * Next-page link from the last feed reply. loadMore clears it, so repeated scroll events at
     * the bottom send one request until a new reply sets it again.
     */
    private String nextPageUrl;
    /**
     * Shared by reference with addAdapter, then cleared and refilled on each reloadList.
     */
    private List<Subscribe> addedSubscribes = new ArrayList<Subscribe>();
    /**
     * Id of the outstanding subscription-list request, -1 once it has been answered or has failed.
     */
    private int pendingRequestId;

    DataListener categoryListener = new DataListener() {
        @Override
        public void onRequestSuccess(int requestId, PRISDocument result, boolean isPager) {
            if (SubsAddActivity.this.requestId != requestId) {
                return;
            }
            SubsAddActivity.this.requestId = -1;
            if (result == null || result.feedMetadata == null) {
                if (addAdapter != null && addAdapter.getCount() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }
            nextPageUrl = result.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
            reloadList();
        }

        @Override
        public void onRequestError(int requestId, int errno, String message, boolean isPager) {
            DialogUtils.showErrorDialog(SubsAddActivity.this, errno);
        }

        @Override
        public void onSubscribeResult(int requestId, PRISDocument result) {
            // The adapter's loading ids mark subscribe requests it started. Integer.valueOf is
            // needed because LinkedList.remove(int) would remove by position rather than by value.
            LinkedList<Integer> loadinglist = addAdapter.getLoadingIds();

            if (result == null) {
                loadinglist.remove(Integer.valueOf(requestId));
                return;
            }

            // A reply with entries reloads the list, and highlights the selection if this adapter
            // started the request. It then notifies FeedStore and posts a type-39 event. A reply
            // with only errors shows the first error's message, and only for tracked requests.
            if (result.entries.size() > 0) {
                ATOMEntry item = result.entries.getFirst();

                if (loadinglist.contains(requestId)) {
                    loadinglist.remove(Integer.valueOf(requestId));
                    reloadList();
                    highlightSelected();
                } else {
                    reloadList();
                }
                FeedStore.notifyChanged();
                ServiceEvent event = new ServiceEvent();
                event.type = 39;
                ArticleManager.getInstance().postEvent(event);
            } else if (result.errors.size() > 0) {
                if (result.errors.getFirst() != null) {
                    if (loadinglist.contains(requestId)) {
                        loadinglist.remove(Integer.valueOf(requestId));
                        ToastUtils.showTextWithDuration(SubsAddActivity.this, result.errors.getFirst().getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public void onSubscribeError(int requestId, int errno, String message) {
            DialogUtils.showErrorDialog(SubsAddActivity.this, errno);
        }

        @Override
        public void onDeleteResult(int requestId, PRISDocument result) {
            loadCurrent();
            FeedStore.notifyChanged();
            ToastUtils.showToast(SubsAddActivity.this, R.string.temp_feed_del_done);
        }

        @Override
        public void onDeleteError(int requestId, int errno, String data) {
            DialogUtils.showErrorDialog(SubsAddActivity.this, errno);
        }
    };


    /**
     * A null subscription does nothing. Otherwise the source list is replaced by the loading view
     * until categoryListener reloads it. The feed is requested by the alternate link, which
     * becomes currentLink for paging and reloads.
     */
    private void showSubscribe(Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }

        addListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        currentLink = subscribe.getLink_Alernate();
        requestId = ArticleManager.getInstance().requestFeed(currentLink, (LoadOptions) null);
    }

    /**
     * Requests the current subscription's feed again without toggling any views.
     */
    private void loadCurrent() {
        if (currentSubscribe != null) {
            currentLink = currentSubscribe.getLink_Alernate();
            requestId = ArticleManager.getInstance().requestFeed(currentLink, (LoadOptions) null);
        }
    }

    /**
     * The UI-thread part stops on a null or empty cursor. Each row becomes a Subscribe with a
     * matching ItemState, and only row 0 is marked selected. For example, 3 rows give states
     * [selected, unselected, unselected] and request the feed of row 0.
     */
    private void loadSubscribes() {
        // The cursor is queried on the worker handler, the list is filled on the UI thread
        categoryView.post(new Runnable() {
            @Override
            public void run() {
                subsCursor = SubscribeStore.query(keyword);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (categoryView != null) {
                            categoryView.removeCallbacks(null);
                        }
                        if (subsCursor == null || subsCursor.getCount() <= 0) {
                            return;
                        }
                        for (int i = 0; i < subsCursor.getCount(); i++) {
                            subsCursor.moveToPosition(i);
                            Subscribe subscribe = new Subscribe(subsCursor, 1);
                            subscribeList.add(subscribe);
                            SubsAdapter.ItemState state = new SubsAdapter.ItemState();
                            if (i == 0) {
                                state.setSelected(true);
                            }
                            itemStates.add(state);
                            subsAdapter.notifyDataSetChanged();
                        }

                        if (subscribeList.size() > 0) {
                            currentSubscribe = subscribeList.get(0);
                            showSubscribe(subscribeList.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs both the panel and a selected subscription. Each non-header feed group whose id
     * matches the selected subscription gets all its children marked selected, and the panel is
     * shown with the feeds filtered by the current subscription's title.
     */
    private void highlightSelected() {
        if (selectorPanel == null) {
            return;
        }
        if (getSelectedSubscribe() == null) {
            return;
        }
        Subscribe temp = getSelectedSubscribe();
        Vector<FeedNode> chains = FeedStore.getFeeds();
        for (FeedNode group : chains) {
            if (!group.isHeader()
                    && group.getData().getId().equals(
                    temp.getId())) {
                for (FeedNode item : group.getChildren()) {
                    item.setSelected(true);
                }
                String currentId = currentSubscribe != null ?
                        currentSubscribe.getTitle() : null;
                selectorPanel.setData(FeedStore.filterByCategory(chains, currentId), group.getChildren());
                selectorPanel.show();
            }
        }
    }

    /**
     * Appends one Subscribe per cursor row; a null or empty cursor adds nothing.
     */
    private void addSubscribesFromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Subscribe subscribe = new Subscribe(cursor, 1);
            addedSubscribes.add(subscribe);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the two listeners added in initViews.
        super.onDestroy();
        ArticleManager.getInstance().removeListener(dataListener);
        ArticleManager.getInstance().removeListener(categoryListener);
    }

    private void loadMore() {
        // Runs only with a next link and no feed request in flight. The link is cleared so the
        // next one must come from this page's reply.
        if (!TextUtils.isEmpty(nextPageUrl) && requestId == -1) {
            requestId = ArticleManager.getInstance().requestFeedPage(nextPageUrl, currentLink, (LoadOptions) null);
            nextPageUrl = null;
        }
    }

    private void reloadList() {
        // Loads the rows for currentLink. The callback replaces the shared addedSubscribes
        // contents, swaps the loading view for the list, hands the adapter the current
        // subscription and refreshes it.
        CursorLoader.load(null, currentLink, new CursorLoader.Callback() {
            @Override
            public void onLoaded(final Cursor cursor) {

                addedSubscribes.clear();

                addListView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                addSubscribesFromCursor(cursor);

                addAdapter.setSubscribe(currentSubscribe);

                addAdapter.notifyDataSetChanged();
            }
        });
    }
}
