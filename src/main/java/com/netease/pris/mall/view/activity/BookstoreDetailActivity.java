/*
 * Shows a paged list of Subscribe entries fetched through PRISAPI. onCreate registers prisCallback
 * and submits a filter request for the URL. Responses are accepted only when their id matches
 * pendingRequestId. Scrolling near the end submits a sort request with the cursor from the last
 * response, and tapping the no-network view retries the first request. A pendingRequestId of -1
 * means nothing is in flight; every submit checks it, so at most one request is outstanding.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.activity.util.ActivityUtil;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.view.base.BookstoreDetailAdapter;
import com.netease.pris.statistic.MAStatistic;

import java.util.List;

public class BookstoreDetailActivity extends BaseFragmentActivity {

    private Context context;
    private View noDataView;
    private View waitingView;
    private ListView listView;
    private BookstoreDetailAdapter adapter;
    private String extraUrl;
    private String title;
    private int type;
    /**
     * Id of the one outstanding request, or -1 when none; a matching response or a failure resets
     * it to -1.
     */
    private int pendingRequestId = -1;
    /**
     * Paging cursor from the latest response; null or empty stops further pages.
     */
    private String nextCursor;
    private View noNetView;

    public static void start(Context context, String title, String url, int type) {
        Intent intent = new Intent(context, BookstoreDetailActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = BookstoreDetailActivity.this;
        setStatusBarLightMode(true);

        // A restored instance takes its values from the saved bundle written by
        // onSaveInstanceState; the default type 111 applies only when a fresh intent has no type
        // extra.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("extra_title");
            extraUrl = savedInstanceState.getString("extra_url");
            type = savedInstanceState.getInt("extra_type");
        } else {
            Intent intent = getIntent();
            title = intent.getStringExtra("extra_title");
            extraUrl = intent.getStringExtra("extra_url");
            type = intent.getIntExtra("extra_type", 111);
        }
        setTitle(title);
        setContentView(R.layout.book_detail_list_layout);
        noDataView = findViewById(R.id.no_datas);
        waitingView = findViewById(R.id.waiting);
        listView = findViewById(R.id.malllist);
        noNetView = findViewById(R.id.my_book_no_net);
        noNetView.setOnClickListener(retryClickListener);
        View headerView = LayoutInflater.from(context).inflate(R.layout.bookstore_detail_header, null);
        // The header is non-selectable and occupies list position 0, which is why item clicks
        // subtract one.
        listView.addHeaderView(headerView, null, false);
        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (adapter != null) {
                    // position - 1 skips the list header
                    Subscribe subscribe = adapter.getSubscribe(position - 1);
                    if (subscribe != null) {
                        ActivityUtil.openSubscribe(context, subscribe);

                        DAEvent daClick = subscribe.getDaClick();
                        if (null != daClick) {
                            MAStatistic.trackCustomEvent(daClick.getAction(), daClick.getCategory(), daClick.getLabel());
                        }

                        //类型为206的列表：点击某一本书的时候打点
                        if (type == 206)
                            MAStatistic.trackPoint("a4-6", new String[]{subscribe.getId()});
                    }
                }
            }
        });

        // This adapter is not attached to the list; the first non-load-more response replaces it
        // and sets it on listView.
        adapter = new BookstoreDetailAdapter(context, type);
        PRISAPI.getInstance().addCallback(prisCallback);
        // On a fresh instance pendingRequestId is still -1 here, so the first page is requested
        // whenever a URL was given.
        if (pendingRequestId == -1 && !TextUtils.isEmpty(extraUrl)) {
            pendingRequestId = PRISAPI.getInstance().submitFilterRequest(extraUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_title", title);
        outState.putString("extra_url", extraUrl);
        outState.putInt("extra_type", type);
    }

    @Override
    protected void onSkinApplied() {
        setStatusBarLightMode(true);
        super.onSkinApplied();
    }

    @Override
    protected void goBack() {
        if (type == 206)
            MAStatistic.trackPoint("a4-5", new String[0]);
        super.goBack();
    }

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retries only when nothing is pending, swapping the no-network view for the waiting
            // indicator.
            if (pendingRequestId == -1 && !TextUtils.isEmpty(extraUrl)) {
                pendingRequestId = PRISAPI.getInstance().submitFilterRequest(extraUrl);
                if (noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
                if (waitingView.getVisibility() == View.GONE) {
                    waitingView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (view == null)
                return;
            // The next page is requested once the visible range comes within 10 items of the end.
            // For example, first 5 and 20 visible out of 30 gives 25 >= 20, so a page loads.
            if (firstVisibleItem
                    + visibleItemCount >= totalItemCount - 10) {
                if (totalItemCount > 0 && adapter != null) {
                    loadNextPage();
                }
            }
        }
    };

    private void loadNextPage() {
        // Repeated scroll callbacks reach here many times, but this guard plus the cursor check
        // send at most one request at a time.
        if (pendingRequestId == -1) {
            if (!TextUtils.isEmpty(nextCursor)) {
                // Later pages use submitSortRequest with the cursor, not the original URL.
                pendingRequestId = PRISAPI.getInstance().submitSortRequest(nextCursor);
            }
        }
    }

    private final PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onSubscribeListChanged(int requestId,
                                           List<Subscribe> subscribes,
                                           String nextCursor,
                                           boolean isLoadMore) {
            // Responses whose id does not match the outstanding request are dropped.
            if (requestId != pendingRequestId) {
                return;
            }
            pendingRequestId = -1;
            // Stored even when null, which ends paging.
            BookstoreDetailActivity.this.nextCursor = nextCursor;

            if (subscribes != null && subscribes.size() > 0) {
                if (isLoadMore) {
                    adapter.addSubscribes(subscribes);
                    adapter.notifyDataSetChanged();
                } else {
                    // A first-page response builds a fresh adapter, replacing any earlier rows.
                    adapter = new BookstoreDetailAdapter(context, type);
                    adapter.setSubscribes(subscribes);
                    listView.setAdapter(adapter);
                }
                waitingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                if (noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
            } else {
                waitingView.setVisibility(View.GONE);
                // An empty later page keeps the rows already shown; only an empty first page shows
                // the no-data view.
                if (!isLoadMore) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                if (noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onIndexRemoved(int requestId, int resultCode, boolean canceled) {
            if (requestId != pendingRequestId) {
                return;
            }
            if (canceled)
                return;

            // A failure clears the pending id so a tap on the now-visible no-network view can
            // resubmit the filter request.
            pendingRequestId = -1;
            waitingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            if (noNetView.getVisibility() == View.GONE) {
                noNetView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in onCreate, so PRISAPI stops delivering results to this
        // destroyed activity.
        PRISAPI.getInstance().removeCallback(prisCallback);
    }
}
