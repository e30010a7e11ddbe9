/*
 * Shows a paged list of subscription sources for one feed URL passed in the launching intent. On
 * creation it registers a data listener and requests the feed. When the matching load arrives, it
 * records the next-page link and rebuilds the rows from a cursor keyed by the feed URL. Scrolling
 * to the end requests the next page, but only while no request is in flight, which requestId being
 * -1 signals. Subscribe results reload the list. For ids the adapter marked pending, they also
 * open the source panel for the Subscribe last received through a service event.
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
import android.widget.ListView;
import android.widget.Toast;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.ui.adapter.CursorLoader;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.FeedSourceAdapter;
import com.netease.pris.activity.adapter.SourcePanelCallback;
import com.netease.pris.activity.view.SourcePanel;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.LoadOptions;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.FeedStore;
import com.netease.pris.fragments.widgets.FeedNode;
import com.netease.pris.protocol.PRISDocument;
import com.netease.service.account.AccountManager;
import com.netease.service.core.event.ServiceEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SubsSourceListActivity extends BaseActivity {

    private View loadingView;
    private View emptyView;
    private SourcePanel sourcePanel;
    private String title;
    private String feedUrl;
    private String nextPageUrl;
    private Subscribe subscribe;
    private ListView listView;
    private FeedSourceAdapter adapter;
    Handler handler = new Handler();
    /**
     * Id of the outstanding feed or next-page request, or -1 when none is pending. onFeedLoaded
     * ignores results carrying any other id, and loadNextPage starts a request only while this is
     * -1.
     */
    private int requestId = -1;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place on each cursor
     * load, so the adapter must be notified after every change.
     */
    private final List<Subscribe> subscribes = new ArrayList<Subscribe>();
    /**
     * Last cursor delivered by CursorLoader. It stays open while current and is closed when
     * replaced or on destroy.
     */
    private Cursor cursor;

    /**
     * Puts title and url into the extras that initViews reads back.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, SubsSourceListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rack_feedsource);
        setBackEnabled(true);
        initViews();
    }

    private void initViews() {
        title = getIntent().getStringExtra("extra_title");
        feedUrl = getIntent().getStringExtra("extra_url");

        // Concatenating with an empty string turns a missing title into the text "null" rather
        // than passing null.
        setTitle(title + "");
        listView = (ListView) findViewById(R.id.source_listview);
        emptyView = findViewById(R.id.default_view);
        loadingView = findViewById(R.id.loading_view);

        adapter = new FeedSourceAdapter(this, subscribes);
        adapter.setTitle(title);
        ArticleManager.getInstance().addListener(dataListener);
        // onFeedLoaded compares incoming results against the id returned here.
        requestId = com.netease.pris.ArticleManager.getInstance().requestFeed(feedUrl, (LoadOptions) null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        sourcePanel = new SourcePanel(findViewById(R.id.layout_article), getWindow());
        sourcePanel.setOnActionListener(new SourcePanelCallback.OnAction() {

            @Override
            public void onAction() {
                AccountManager.getInstance().clearData(DataCategory.Subscribe);
                ServiceEvent event = new ServiceEvent();
                event.type = 24;
                ArticleManager.getInstance().postEvent(event);

            }
        });

    }

    /**
     * Overwrites requestId, so if a next-page request is still pending, its result no longer
     * matches and is ignored.
     */
    private void reloadFeed() {

        requestId = com.netease.pris.ArticleManager.getInstance().requestFeed(feedUrl, (LoadOptions) null);
    }

    private Subscribe getSubscribe() {
        return subscribe;
    }

    /**
     * Returns early until both the panel and a Subscribe from onServiceEvent exist. It scans
     * FeedStore's nodes and skips headers. For each node whose data id equals the subscription id,
     * it marks every child selected, then shows the panel with the feeds filtered by this screen's
     * title and that node's children.
     */
    private void refreshSubscribeFeed() {
        if (null == sourcePanel || null == getSubscribe())
            return;

        Subscribe subscribe = getSubscribe();
        Vector<FeedNode> fLevels = FeedStore.getFeeds();
        for (FeedNode it : fLevels) {
            if (it.isHeader())
                continue;

            if (it.getData().getId().equals(subscribe.getId()) == false)
                continue;

            for (FeedNode it2 : it.getChildren()) {
                it2.setSelected(true);
            }
            sourcePanel.setFeeds(FeedStore.filterByCategory(fLevels, title), it.getChildren());
            sourcePanel.show();
        }
    }

    /**
     * Only feed results whose id equals requestId are handled. The other callbacks react to any
     * id.
     */
    final DataListener dataListener = new DataListener() {
        @Override
        public void onFeedLoaded(int resourceId, PRISDocument data, boolean isRefresh) {
            if (requestId == resourceId) {

                // The id is cleared before the failure check, so paging can resume even after a
                // failed load.
                requestId = -1;
                // On failure the empty view appears only when nothing is listed. For example, a
                // failed load with 20 rows already shown keeps the list and hides the empty view.
                if (data == null || data.feedMetadata == null) {
                    loadingView.setVisibility(View.GONE);
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    return;
                }
                // If this gives null or an empty string, TextUtils.isEmpty in loadNextPage stops
                // further paging.
                nextPageUrl = data.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
                // Rows are read back from the cursor for feedUrl, not taken from data itself.
                loadSubscribes();
            }
        }

        @Override
        public void onSubscribeResult(int id, PRISDocument result) {
            // Pending ids mark subscribe actions started from this list. Only those open the panel
            // or show an error toast.
            final LinkedList<Integer> cat = adapter.getPendingIds();
            if (result == null) {
                // A null result just drops the id, with no message.
                cat.remove((Integer) id);
            } else {
                // Any success reloads the list. A pending id also opens the source panel, after
                // the reload is started.
                if (result.subscribed.size() > 0) {
                    if (cat.contains((Integer) id)) {
                        cat.remove((Integer) id);
                        loadSubscribes();

                        refreshSubscribeFeed();
                    } else {
                        loadSubscribes();
                    }

                    FeedStore.notifyChanged();
                } else if (result.errors.size() > 0 && result.errors.getFirst() != null) {
                    if (cat.contains((Integer) id)) {
                        cat.remove((Integer) id);
                        ToastUtils.showTextWithDuration(SubsSourceListActivity.this, result.errors.getFirst().getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public void onFeedChanged(int id, PRISDocument data) {
            // Any feed change restarts the first-page request, whichever feed changed.
            reloadFeed();

            FeedStore.notifyChanged();
        }

        @Override
        public void onServiceEvent(int id, ServiceEvent e) {
            // Type 37 carries the Subscribe that refreshSubscribeFeed later uses. Other types are
            // ignored.
            switch (e.type) {
                case 37:
                    subscribe = (Subscribe) e.data;
                    break;
            }
        }

    };

    /**
     * Both callbacks can ask for the next page. Repeats do nothing because loadNextPage clears
     * nextPageUrl and waits for requestId to return to -1.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getLastVisiblePosition() == adapter.getCount()) {
                loadNextPage();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (view == null) {
                return;
            }
            // Example: first 10 with 5 visible and 15 total reaches the end and asks for more. An
            // empty list (total 0) never does.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                loadNextPage();
            }
        }
    };

    /**
     * On delivery, any earlier cursor is closed unless it is the same object. The shared list is
     * then rebuilt from the new cursor, and the adapter is told.
     */
    private void loadSubscribes() {
        CursorLoader.load(null, feedUrl, new CursorLoader.LoadCallback() {
            @Override
            public void onLoaded(Cursor cursor) {
                subscribes.clear();
                listView.setVisibility(View.VISIBLE);
                Cursor previous = SubsSourceListActivity.this.cursor;
                // The same cursor can be delivered again, and closing it here would close the one
                // about to be read.
                if (previous != null && previous != cursor) {
                    previous.close();
                }
                SubsSourceListActivity.this.cursor = cursor;
                loadingView.setVisibility(View.GONE);

                appendSubscribes(cursor);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends one Subscribe per row to the shared list, moving to each position in turn. A null or
     * empty cursor adds nothing.
     */
    private void appendSubscribes(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0)
            return;
        Subscribe subscribe;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            subscribe = new Subscribe(cursor, 1);
            subscribes.add(subscribe);
        }
    }

    /**
     * Starts a request only when a next link is known and nothing is in flight. Clearing
     * nextPageUrl stops repeated scroll events from asking for the same page, and onFeedLoaded
     * sets it again from the new page.
     */
    private void loadNextPage() {
        if (!TextUtils.isEmpty(nextPageUrl)) {
            if (requestId == -1) {
                requestId = com.netease.pris.ArticleManager.getInstance().requestNextPage(nextPageUrl, feedUrl, (LoadOptions) null);
                nextPageUrl = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the listener is removed no callback touches these views. The held cursor is closed
        // because no later load will replace it.
        ArticleManager.getInstance().removeListener(dataListener);
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

}
