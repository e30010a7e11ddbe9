/*
 * Shows a paged vertical list of Subscribe items for one rank type, fetched through
 * BookListPresent. loadData asks the presenter for the first page at url, and handleResult takes
 * each page back: a clear load rebuilds the adapter, and any other load appends items. The
 * next-page URL from each result drives load-more, and once it comes back empty the load-more
 * listener is removed. A RankRefreshEvent whose main and sub index both match this fragment
 * replaces url and reloads from scratch.
 */
package com.netease.library.ui.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.net.base.BaseResult;
import com.netease.library.ui.base.BaseFragment;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.store.adapter.BookListAdapter;
import com.netease.library.ui.store.event.RankRefreshEvent;
import com.netease.library.ui.store.presenter.BookListPresent;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BookListFragment extends BaseFragment{

    private BookListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Passed to the presenter on every load and used as the adapter mode.
     */
    private int rankType;
    /**
     * First-page URL; replaced when a matching RankRefreshEvent arrives.
     */
    private String url;
    /**
     * Next page from the latest result; empty or null means no further pages.
     */
    private String loadMoreUrl;
    /**
     * Together with subIndex, identifies which fragment a RankRefreshEvent is aimed at.
     */
    private int mainIndex;
    private int subIndex;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The keys written here are the same ones onSaveInstanceState writes, so onCreate can read
     * either bundle.
     */
    public static BookListFragment newInstance(int rankType, String url, int mainIndex, int subIndex) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_rank_type", rankType);
        args.putString("extra_url", url);
        args.putInt("extra_main_index", mainIndex);
        args.putInt("extra_sub_index", subIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Saved state takes precedence over the arguments, so a url swapped in by a refresh event
        // survives recreation instead of reverting to the original.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }
        rankType = args.getInt("extra_rank_type");
        url = args.getString("extra_url");
        mainIndex = args.getInt("extra_main_index");
        subIndex = args.getInt("extra_sub_index");

        // Registered for the fragment's whole life, not just while visible; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    public BookListPresent newPresenter() {
        return new BookListPresent();
    }

    @Override
    public void loadData(boolean clear) {
        ((BookListPresent)getPresenter()).loadBookList(rankType, url, clear);
    }

    /**
     * For example, a clear result of 20 items with a next URL builds an adapter of 21 rows with
     * load-more active; a later page with an empty next URL appends its items and then detaches
     * load-more.
     */
    public void handleResult(BaseResult<List<Subscribe>> result, boolean clear) {
        if (clear) {
            setupAdapter(result.getData());
        } else {
            appendData(result.getData());
        }
        loadMoreUrl = result.getNextUrl();
        // The adapter check covers a non-clear result arriving before any adapter exists.
        if (TextUtils.isEmpty(loadMoreUrl) && adapter != null) {
            adapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    /**
     * Inserts the header into the given list itself, so data must be mutable and non-null, and
     * every result item is shifted down by one position.
     */
    private void setupAdapter(List<Subscribe> data) {
        // placeholder item shown as the list header
        Subscribe headView = new Subscribe("", "", 8);
        headView.setItemType(10);
        data.add(0, headView);
        adapter = new BookListAdapter(data);
        adapter.setMode(rankType);
        // The listener reads loadMoreUrl when it fires, so it follows the most recent page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!TextUtils.isEmpty(loadMoreUrl)) {
                    ((BookListPresent)getPresenter()).loadBookList(rankType, loadMoreUrl, false);
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void appendData(List<Subscribe> data) {
        // Pages arriving before the first clear load are dropped.
        if (adapter != null) {
            adapter.addData(data);
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRequestError(ResponseError t) {
        // Only marks a load-more as failed; a failed first load with no adapter leaves the list
        // empty.
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_rank_type", rankType);
        outState.putString("extra_url", url);
        outState.putInt("extra_main_index", mainIndex);
        outState.putInt("extra_sub_index", subIndex);
    }

    /**
     * Cancels presenter requests and leaves the event bus joined in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BookListPresent)getPresenter()).cancelRequests();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets load-more state before the list is rebuilt, so a pending or failed load-more does not
     * carry over.
     */
    public void onEvent(RankRefreshEvent event) {
        if (event != null && event.getMainIndex() == mainIndex && event.getSubIndex() == subIndex) {
            url = event.getUrl();
            if (adapter != null) {
                adapter.loadMoreComplete();
            }
            // A clear load builds a new adapter with a fresh load-more listener, restoring paging
            // even if the previous list had reached its end.
            loadData(true);
        }
    }
}
