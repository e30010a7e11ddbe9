/*
 * Shows one page of a rank category as a vertical, paged list of Subscribe items loaded through
 * RankListPresenter. loadData requests url, and handleResult either rebuilds the adapter for a
 * clear load or appends a further page. Each result's next URL feeds load-more until it comes back
 * empty, at which point the listener is removed. A RankRefreshEvent whose main and sub index equal
 * this page's replaces url and reloads from the first page; BookRankFragment posts such events
 * with its rank type and the visible page position.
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
import com.netease.library.ui.store.adapter.RankListAdapter;
import com.netease.library.ui.store.event.RankRefreshEvent;
import com.netease.library.ui.store.presenter.RankListPresenter;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RankListFragment extends BaseFragment {

    /**
     * First-page URL; a matching RankRefreshEvent overwrites it.
     */
    private String url;
    /**
     * mainIndex and subIndex are the rank type and pager position this page was created with, used
     * both for event matching and by the adapter.
     */
    private int mainIndex;
    private int subIndex;
    private String subRankName;
    /**
     * Next page from the latest result; empty or null ends paging.
     */
    private String nextUrl;
    private String rankName;

    private RankListAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The keys here match those in onSaveInstanceState, so onCreate can read from either bundle.
     */
    public static RankListFragment newInstance(String name, String url, int mainIndex, int subIndex, String subRankName) {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putInt("extra_main_index", mainIndex);
        args.putInt("extra_sub_index", subIndex);
        args.putString("extra_subrank_name", subRankName);
        args.putString("extra_rank_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Saved state is preferred, so a url changed by a refresh event survives recreation.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }
        url = args.getString("extra_url");
        mainIndex = args.getInt("extra_main_index");
        subIndex = args.getInt("extra_sub_index");
        subRankName = args.getString("extra_subrank_name");
        rankName = args.getString("extra_rank_name");
        // Stays registered until onDestroy, including while the page is off screen but still
        // alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root itself is the RecyclerView, so this cast depends on that layout.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_rank_list_layout, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return recyclerView;
    }

    public RankListPresenter newPresenter() {
        return new RankListPresenter();
    }

    @Override
    public void loadData(boolean clear) {
        ((RankListPresenter)getPresenter()).loadRankList(url, clear);
    }

    /**
     * Example: a clear result of 15 items with a next URL creates an adapter holding those 15 with
     * load-more on; a later page with an empty next URL appends and then turns load-more off.
     */
    public void handleResult(BaseResult<List<Subscribe>> result, boolean clear) {
        if (clear) {
            setupAdapter(result.getData());
        } else {
            appendData(result.getData());
        }
        nextUrl = result.getNextUrl();
        // The adapter check covers a non-clear page arriving before any clear load.
        if (TextUtils.isEmpty(nextUrl) && adapter != null) {
            adapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    private void setupAdapter(List<Subscribe> data) {
        // The data list goes to the adapter without a header row, along with the indices
        // identifying this page.
        adapter = new RankListAdapter(getActivity(), data, mainIndex, subIndex);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!TextUtils.isEmpty(nextUrl)) {
                    ((RankListPresenter)getPresenter()).loadRankList(nextUrl, false);
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void appendData(List<Subscribe> data) {
        // Pages arriving with no adapter yet are dropped.
        if (adapter != null) {
            adapter.addData(data);
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRequestError(ResponseError t) {
        // Only a load-more failure is reported; a failed first load with no adapter leaves the
        // view empty.
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_url", url);
        outState.putInt("extra_main_index", mainIndex);
        outState.putInt("extra_sub_index", subIndex);
        outState.putString("extra_subrank_name", subRankName);
        outState.putString("extra_rank_name", rankName);
    }

    /**
     * Cancels pending presenter requests, then leaves the bus joined in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((RankListPresenter)getPresenter()).cancelRequests();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(RankRefreshEvent event) {
        if (event != null && event.getMainIndex() == mainIndex && event.getSubIndex() == subIndex) {
            url = event.getUrl();
            // Load-more state is reset before reloading so a stale pending or failed state does
            // not remain.
            if (adapter != null) {
                adapter.loadMoreComplete();
            }
            // A clear reload builds a new adapter and a new load-more listener, so paging resumes
            // even if the old list had reached its last page.
            loadData(true);
        }
    }
}
