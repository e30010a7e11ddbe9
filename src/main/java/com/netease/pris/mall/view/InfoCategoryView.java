/*
 * Shows the entries of one category as a list backed by a database Cursor, and pages through more
 * entries on request. bindCategory registers dataListener with ArticleManager and sends the first
 * query. When the matching result arrives, the loader thread re-reads the cursor from
 * CategoryRepository. A main-thread runnable then either builds a new adapter or swaps the cursor
 * into the existing one. requestId doubles as an in-flight guard: loadNextPage sends a paged query
 * only when no request is pending and nextPageToken is non-empty. release unregisters the
 * listener, closes the cursor and stops the query thread.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.common.util.SubscribeNavigator;
import com.netease.framework.ui.page.PageHost;
import com.netease.framework.ui.adapter.ItemTag;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.atom.LoadOptions;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.db.CategoryRepository;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.common.CursorLoader;
import com.netease.pris.mall.view.common.InfoCategoryAdapter;
import com.netease.pris.mall.view.common.MallListView;
import com.netease.pris.mall.view.common.QueryTask;
import com.netease.pris.util.ViewUtils;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.protocol.PRISDocument;

public class InfoCategoryView extends MallListView implements View.OnClickListener {
    /**
     * Bound to the main looper so adapter and list work posted from the loader thread runs on the
     * UI thread; release nulls it, which turns postToMain into a no-op.
     */
    private Handler mainHandler;
    private LayoutInflater inflater;

    /**
     * Runs on queryTask's looper, so CategoryRepository queries stay off the main thread.
     */
    private CursorLoader loader;
    /**
     * Written on the loader thread and read on the main thread, then closed and cleared in
     * release.
     */
    private Cursor cursor;
    private QueryTask queryTask;

    private InfoCategoryAdapter adapter;

    private String categoryId;
    private String title;
    /**
     * When false, the view installs its own title bar and removes itself from its parent on back.
     */
    private boolean persistent;
    private PageHost pageHost;

    /**
     * Href of the next-page link from the last result; TextUtils.isEmpty treats null and empty
     * alike, and either one ends paging.
     */
    private String nextPageToken = null;

    private LayoutInflater layoutInflater;
    /**
     * Id of the ArticleManager request in flight, or -1 when none; callbacks carrying any other id
     * are ignored.
     */
    private int requestId;

    public InfoCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initFields(context);
    }

    public InfoCategoryView(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initFields(context);
    }

    private void initFields(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * pageHost and title are assigned before showTitleBar runs, because that method reads both
     * fields. The listener is registered before the query is sent, and the returned id is stored
     * for dataListener to match.
     */
    public void bindCategory(PageHost pageHost, String categoryId, LoadOptions loadOption, 
            String title, boolean persistent) {
        this.pageHost = pageHost;
        this.categoryId = categoryId;
        this.title = title;
        this.persistent = persistent;
        if (!persistent) {
            showTitleBar(this.title != null ? this.title : "");
        }

        // Each bind creates its own query thread, and the loader posts onto that thread's looper.
        queryTask = new QueryTask("query_info_categorys");
        loader = new CursorLoader(queryTask.getLooper());
        ArticleManager.getInstance().addListener(dataListener);
        requestId = ArticleManager.getInstance().queryInfoCategories(categoryId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list view is looked up by the resource name "info_category" and set up before the
        // other views.
        listView = (SaveStatListView) ViewUtils.findView(context, "info_category", this);
        initListView(listView);
        initViews();
    }

    /**
     * Drops the runnable once release has cleared the handler, so late results never touch a
     * released adapter.
     */
    private void postToMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    /**
     * First-load path: the cursor is queried on the loader thread, then a new adapter whose click
     * and sub-cell listeners point back at this view is built and attached on the main thread.
     */
    private void loadCategories() {
        loader.post(new Runnable() {
            public void run() {
                cursor = CategoryRepository.queryInfoCategories(categoryId);
                postToMain(new Runnable() {
                    public void run() {
                        if (loader != null) {
                            loader.removeCallbacks(null);
                        }

                        adapter = new InfoCategoryAdapter(context, getItemColumn(), 
                                cursor, false);
                        adapter.setItemClickListener((View.OnClickListener) InfoCategoryView.this);
                        adapter.setSubCellListener((InfoSubCell.Listener) InfoCategoryView.this);
                        adapter.setDisplayOptions(displayOptions);

                        if (listView != null) {
                            listView.setAdapter(adapter);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }
    
    /**
     * Reset path: keeps the existing adapter and hands it the fresh cursor, plus a flag that is
     * true while nextPageToken is non-empty. dataListener assigns the token right after scheduling
     * this, and the main-thread step runs only after the loader-thread query finishes.
     */
    private void refreshCategories() {
        listView.setFooterDividersEnabled(false);
        loader.post(new Runnable() {
            public void run() {
                cursor = CategoryRepository.queryInfoCategories(categoryId);
                postToMain(new Runnable() {
                    public void run() {
                        if (adapter != null) {
                            adapter.updateCursor(cursor, !TextUtils.isEmpty(nextPageToken));
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Returns early without a pageHost. Otherwise it inflates the bookstore title layout, shows
     * the back icon wired to handleBack and the desc text, hides the switch and search parts, and
     * installs the result as the host's custom title view.
     */
    private void showTitleBar(String title) {
        if (pageHost == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(ViewUtils.getLayoutId(context, "bookstore_title"), null);
        ViewUtils.findView(context, "imageView1", convertView).setVisibility(View.VISIBLE);
        ViewUtils.findView(context, "imageView1", convertView).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                handleBack();
            }
        });
        ((TextView) ViewUtils.findView(context, "desc", convertView)).setText(this.title);
        ViewUtils.findView(context, "desc", convertView).setVisibility(View.VISIBLE);
        ViewUtils.findView(context, "switch_container", convertView).setVisibility(View.GONE);
        ViewUtils.findView(context, "search", convertView).setVisibility(View.GONE);
        pageHost.getTitleBar().setCustomView(convertView);
        pageHost.setTitleView(convertView);
    }

    /**
     * Handles back only while visible. It restores the host's default title. A non-persistent view
     * then removes itself and consumes the event by returning true; otherwise the event falls
     * through to super.
     */
    @Override
    protected boolean handleBack() {
        if (getVisibility() == View.VISIBLE) {
            if (pageHost != null) {
                pageHost.restoreTitle();
                if (pageHost.getTitleBar() != null) {
                    pageHost.getTitleBar().setCustomView(pageHost.getDefaultTitleView());
                }
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null && parent instanceof ViewGroup) {
                if (!persistent) {
                    parent.removeView(this);
                    return true;
                }
            }
        }
        return super.handleBack();
    }

    /**
     * Order matters: the listener is removed first so no new results arrive, then queued
     * main-thread runnables are cleared, and finally the query thread is quit.
     */
    @Override
    public void release() {
        super.release();
        ArticleManager.getInstance().removeListener(dataListener);

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        dataListener = null;

        if (adapter != null) {
            adapter.destroy();
            adapter.setItemClickListener((OnClickListener) null);
            adapter.setSubCellListener((InfoSubCell.Listener) null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (listView != null) {
            listView.setOnClickListener(null);
            listView = null;
        }

        if (queryTask != null) {
            queryTask.quit();
            queryTask = null;
        }
    }

    /**
     * Routes ArticleManager results to this view; both callbacks ignore ids other than the stored
     * requestId.
     */
    private DataListener dataListener = new DataListener() {

        @Override
        public void onInfoCategoriesLoaded(int requestId, PRISDocument result, boolean resetView) {
            if (InfoCategoryView.this.requestId != requestId) {
                return;
            }
            // Resetting to -1 marks that nothing is in flight, which lets loadNextPage send the
            // next page.
            InfoCategoryView.this.requestId = -1;
            // resetView false builds a new adapter through loadCategories; true reuses the adapter
            // through refreshCategories.
            if (!resetView) {
                loadCategories();
            } else {
                refreshCategories();
            }
            nextPageToken = result.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
        }

        @Override
        public void onInfoCategoriesError(int requestId, int errorCode, String message,
                boolean reput) {
            if (InfoCategoryView.this.requestId != requestId) {
                return;
            }
            // The loading state is hidden and the error dialog shown for every matching error. The
            // toast and error footer appear only when reput is true.
            InfoCategoryView.this.hideLoading();

            DialogUtils.showErrorDialog(getContext(), errorCode);
            InfoCategoryView.this.requestId = -1;
            if (!reput) {
                return;
            }
            ToastUtils.showToast(context, R.string.loading_failed);

            if (adapter != null) {
                adapter.showErrorFooter(listView);
            }
        }
    };

    /**
     * Example: after the first result, requestId is -1 and the token holds a link. The loading
     * footer is shown and queryNextInfoCategories is sent with that token and categoryId. Further
     * calls are ignored until its callback resets requestId.
     */
    @Override
    protected void loadNextPage() {
        if (!TextUtils.isEmpty(nextPageToken) 
                && requestId == -1) {
            if (adapter != null) {
                adapter.showLoadingFooter(listView);
            }
            requestId = ArticleManager.getInstance().queryNextInfoCategories(nextPageToken, categoryId);
        }
    }

    @Override
    protected InfoCategoryAdapter getCurrentAdapter() {
        return adapter;
    }

    /**
     * Any TextView clicked through this listener is treated as the load-more footer, so item views
     * must not be TextViews. For items, the tag carries the Subscribe and its position.
     */
    public void onClick(View v) {
        if (v instanceof TextView) {
            loadNextPage();
        } else {
            ItemTag tag = (ItemTag) v.getTag();
            Subscribe sub = (Subscribe) (tag.item);

            if (sub == null) {
                return;
            }
            if (pageInfo != null) {
                // The tracked position is one-based, so the first row is reported as 1.
                PrisStatistic.trackEvent("trackItemClick", pageInfo.getStatTag(), tag.position + 1, sub.getTitle());
            }

            // Sub-categories open a new list screen on their alternate link; other items go to
            // SubscribeNavigator.
            if (sub.isSubCategory()) {
                MallCommonListActivity.start(context, sub.getTitle(), 
                        sub.getLink_Alernate(), false);
            } else {
                if (sub != null) {
                    SubscribeNavigator.open(context, sub);
                }
            }
        }
    }

    @Override
    protected void onDataChanged(PRISDocument result) {
        // Requeries only when the repository reports a change for this category and a cursor has
        // already been loaded.
        if (CategoryRepository.isInfoCategoryChanged(result, categoryId) && cursor != null) {
            cursor.requery();
        }
    }

}
