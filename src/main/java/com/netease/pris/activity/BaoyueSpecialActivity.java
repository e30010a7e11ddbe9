/*
 * Shows a paged list of package categories loaded from the URL passed in the "extra_url" extra.
 * onCreate registers a PRISAPI callback and calls loadPage(false), which submits a named request
 * for the URL. Stopping a scroll at the last item calls loadPage(true), which submits a token
 * request with nextPageKey. The callback ignores results whose id differs from requestId, clears
 * loading, replaces or appends the adapter data and stores the next key. The loading flag and
 * requestId are shared between loadPage and the callback, and loadPage refuses to start while
 * loading is true.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.activity.util.DialogUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.BaoyuePackageListAdapter;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;

import java.util.List;

/**
 * 包月专区
 */
public class BaoyueSpecialActivity extends ActivityEx implements View.OnClickListener {
    private ListView packageListView;
    private BaoyuePackageListAdapter adapter;
    private View loadMoreView;
    private View noDataView;

    private LoadingStateContainer loadingStateContainer;

    /**
     * Endpoint for the first page. onCreate reads it from saved state before the intent, and
     * onSaveInstanceState writes it back, so a recreated activity reloads the same list.
     */
    private String url;
    /**
     * Blocks overlapping requests. It is set in loadPage and cleared only by a callback
     * whose id matches requestId.
     */
    private boolean loading = false;
    /**
     * Id of the most recently submitted request. Each callback compares its id against this value
     * and drops any other result.
     */
    private int requestId;
    /**
     * Token for the next page. An empty value means there are no more pages, and loadPage(true)
     * then returns without doing anything.
     */
    private String nextPageKey;

    public static void start(Context context,String url) {
        Intent intent = new Intent(context, BaoyueSpecialActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);

        if (savedInstanceState != null) {
            url = savedInstanceState.getString("extra_url");
        } else {
            url = getIntent().getStringExtra("extra_url");
        }

        setTitle(R.string.book_monthly_activity_title);
        setContentView(R.layout.baoyue_special_activity_layout);

        packageListView = (ListView) findViewById(R.id.baoyue_packages_listview);
        packageListView.setOnScrollListener(scrollListener);
        loadingStateContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
        loadingStateContainer.setLoadStateListener(loadStateListener);
        // Register the callback for list results
        PRISAPI.getInstance().addCallback(callback);
        // The callback is registered before the first request is submitted, so the result has a
        // listener to arrive at.
        loadPage(false);
        
        View addContent = findViewById(R.id.add_content);
        addContent.setVisibility(View.VISIBLE);
        addContent.setOnClickListener(this);
        // The search icon is fetched from SkinManager here and again in both skin hooks below, so
        // it follows the current skin.
        addContent.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.icon_search));
    }

    @Override
    public void onSkinChanged() {
        setTitleBarEnabled(true);
        super.onSkinChanged();
        findViewById(R.id.add_content).setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.icon_search));
    }

    @Override
    protected void onSkinApplied() {
        super.onSkinApplied();
        findViewById(R.id.add_content).setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.icon_search));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("extra_url", url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(packageListView != null){
            packageListView.setOnScrollListener(null);
        }

        PRISAPI.getInstance().removeCallback(callback);
        // The callback is removed from PRISAPI first and then dropped, so no later result reaches
        // this destroyed activity.
        callback = null;
    }

    /**
     * Two guards apply: nothing is sent while a request is pending, and a load-more is skipped
     * once nextPageKey is empty. For example, after the last page returns an empty key, further
     * idle scrolls do nothing. A first-page load shows the container's loading state. A load-more
     * only shows the footer.
     */
    private synchronized void loadPage(boolean isLoadMore) {
        if (loading) {
            return;
        }
        if (isLoadMore && TextUtils.isEmpty(nextPageKey)) {
            return;
        }
        loading = true;
        if (isLoadMore) {
            if (!TextUtils.isEmpty(nextPageKey)) {
                // The footer is inflated and added once, then reused. The callback removes it and
                // nulls it when the last page arrives.
                if (loadMoreView == null) {
                    loadMoreView = getLayoutInflater().inflate(R.layout.baoyue_load_more_layout, null);
                    packageListView.addFooterView(loadMoreView);
                }
                loadMoreView.setVisibility(View.VISIBLE);
                requestId = PRISAPI.getInstance().submitTokenRequest(nextPageKey);
            }
        } else {
            loadingStateContainer.showLoading();
            requestId = PRISAPI.getInstance().submitNamedRequest(url);
        }
    }

    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onSubCenterListLoaded(int requestId, List<SubCenterCategory> categories, String nextKey,
                boolean isAppend) {
            // Results for stale or foreign request ids are ignored, and they leave loading set.
            if (BaoyueSpecialActivity.this.requestId == requestId) {
                loading = false;
                loadingStateContainer.hideContent();
                // Without a next key the footer is removed for good. The try block keeps an
                // exception from removeFooterView out of the result handling.
                if (TextUtils.isEmpty(nextKey) && packageListView.getFooterViewsCount() > 0) {
                    try {
                        if (loadMoreView != null) {
                            packageListView.removeFooterView(loadMoreView);
                            loadMoreView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An append adds to the existing adapter, so it relies on a first page having
                // already created one. A non-append result builds a fresh adapter and replaces the
                // whole list.
                if (isAppend) {
                    adapter.addCategories(categories);
                    if(loadMoreView != null && packageListView.getFooterViewsCount() > 0){
                        loadMoreView.setVisibility(View.GONE);
                    }
                } else {
                    adapter = new BaoyuePackageListAdapter(BaoyueSpecialActivity.this, categories);
                    adapter.setItemClickListener(itemClickListener);
                    packageListView.setAdapter(adapter);
                }
                // The key is stored only after the list is updated. An empty key stops further
                // load-more calls.
                nextPageKey = nextKey;
            }
        }

        @Override
        public void onTextSwitched(int requestId, int errorCode, String errorTitle, boolean isAppend) {
            if (BaoyueSpecialActivity.this.requestId == requestId) {
                loading = false;
                // Only a first-page failure switches the container to its error state. A load-more
                // failure keeps the list and nextPageKey, so the next idle scroll retries the same
                // page.
                DialogUtils.showErrorDialogWithMessage(getApplicationContext(), errorCode, errorTitle);
                if (!isAppend) {
                    loadingStateContainer.showLoadError();
                }
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 20 items, a last visible position of 19 or more, which includes the
            // footer row, triggers a load-more once scrolling goes idle.
            if (view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadPage(true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private IMallDiscoverItemClickListener itemClickListener = new IMallDiscoverItemClickListener() {
        @Override
        public void onObjectClicked(Object itemObject) {
            // Null items are ignored. Any other object is passed to SubActionUtils to open.
            if (itemObject != null) {
                SubActionUtils.openItem(BaoyueSpecialActivity.this, itemObject);
            }
        }

        @Override
        public void onObjectPositionClicked(Object itemObject, int position) {

        }

        @Override
        public void onSubscribeClicked(Subscribe item) {
        }
    };

    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            // Both retry paths reload from the first page, not from nextPageKey.
            loadPage(false);
        }

        @Override
        public void onNoNetworkRetry() {
            loadPage(false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data:
                if (noDataView != null) {
                    noDataView.setVisibility(View.GONE);
                }
                loadPage(false);
                break;
            case R.id.add_content:
                // The add_content view opens the default search screen.
                SearchActivity.startDefault((Context) this);
                break;
        }
    }
}
