/*
 * Shows a pull-to-refresh list of actions fetched through SocialService, with a tappable header
 * and a question icon that both open a browser page. onCreate builds the views, registers
 * socialCallback, starts the first fetch and shows the loading view. Replies come back to
 * socialCallback, which accepts only the one whose id matches requestId and then shows either the
 * list or the empty view. requestId lets only one fetch be pending at a time, and the callback is
 * removed again in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.social.activity.adapter.WonderfulCommentAdapter;

import java.util.LinkedList;
import java.util.List;

public class WonderfulCommentActivity extends ActivityEx implements View.OnClickListener{

    private ImageView questionIcon;

    private WonderfulCommentAdapter adapter;
    
    private PullToRefreshListView refreshListView;
    
    private View loadingView;

    private View emptyView;
    
    private TextView headerPromptView;
    
    // -1 while no request is pending
    private int requestId = -1;
    
    /**
     * Handed to the adapter in onCreate and afterwards only cleared and refilled in place, never
     * replaced.
     */
    List<AppActionInfo> actions;
    
    /**
     * Both handlers drop replies whose id differs from requestId, so results of fetches this
     * screen did not start are ignored.
     */
    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onActionsFailed(int mrequestId, int errCode, String errDesp, boolean flag) {
            if (requestId == mrequestId) {
                // Resetting to -1 lets requestMasterActions start the next fetch, from a tap on
                // the empty view or a pull-down.
                requestId = -1;
                showEmptyView();
                // Ends the pull-down spinner in case this fetch came from a refresh gesture.
                refreshListView.onRefreshComplete();
                DialogUtils.showErrorDialogWithMessage(WonderfulCommentActivity.this, errCode,
                        errDesp);
            }
        }

        @Override
        public void onActionsLoaded(int requestId, List<AppActionInfo> actionsLoaded,
                String header, String extra_normal, String extra_bold, String infoID,
                boolean bShowLogin) {
            if (WonderfulCommentActivity.this.requestId == requestId) {
                WonderfulCommentActivity.this.requestId = -1;
                // The two-line toast appears only when at least one of its two lines is non-empty.
                if (!TextUtils.isEmpty(extra_normal) || !TextUtils.isEmpty(extra_bold)) {
                    ToastUtils.showTwoLineToast(WonderfulCommentActivity.this, extra_normal, extra_bold);

                }
                headerPromptView.setText(header);
                // Old rows are cleared before the size check, so an empty reply also wipes the
                // list: three old rows and zero new ones leave an empty list and show the empty
                // view.
                actions.clear();
                refreshListView.onRefreshComplete();
                if (actionsLoaded.size() > 0) {
                    showListView();
                    actions.addAll(actionsLoaded);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyView();
                }
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, WonderfulCommentActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(R.layout.activity_wonderful_comment_layout);
        
        setTitle(R.string.main_wonderful_comment);
        
        questionIcon  =(ImageView) findViewById(R.id.right_icon_question);
        questionIcon.setVisibility(View.VISIBLE);
        questionIcon.setOnClickListener(this);
        
        loadingView = findViewById(R.id.include_loading);
        loadingView.setVisibility(View.GONE);
        
        emptyView = findViewById(R.id.textView_none_content);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                requestMasterActions();
            }
        });
        
        refreshListView = (PullToRefreshListView)findViewById(R.id.refreshableListView_comment_master);
        refreshListView.setVisibility(View.GONE);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestMasterActions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The header is added to the inner ListView before setAdapter, the order older ListView
        // versions require for header views.
        View header = getLayoutInflater().inflate(R.layout.comment_master_header, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MAStatistic.trackMasterlistFaqClick();
                BrowserActivity.startByType(
                		WonderfulCommentActivity.this,
                        50, null);
            }
        });
        headerPromptView = (TextView) header.findViewById(R.id.textView_header_prompt);
        refreshListView.getRefreshableView().addHeaderView(header);
        adapter = new WonderfulCommentAdapter(this);
        actions = new LinkedList<AppActionInfo>();
        adapter.setItems(actions);
        refreshListView.setAdapter(adapter);
        
        // The callback is registered before the fetch starts, so the reply cannot arrive before
        // anything is listening for it.
        SocialService.getInstance().addCallback(socialCallback);
        requestMasterActions();
        showLoadingView();
    }

    /**
     * Each of the three show methods makes exactly one of the loading, empty and list views
     * visible.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
    }
    
    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
    }
    
    private void showListView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);

    }
    
    /**
     * Starts a fetch only when none is pending. A pull-down during a pending fetch adds no
     * request, and its spinner stops when that pending reply arrives, since both handlers call
     * onRefreshComplete.
     */
    private void requestMasterActions() {
        if (requestId == -1) {
            requestId = SocialService.fetchMasterActions();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton service from calling into this destroyed activity's
        // views.
        SocialService.getInstance().removeCallback(socialCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_icon_question: {
                // Opens the same page type as a click on the list header, then records a
                // statistics point.
                BrowserActivity.startByType(this, 
                        50, null);
                MAStatistic.trackPoint("d3-2",
                        new String[0]);
                }
                break;
            default:
                break;
        }
    }
    
}
