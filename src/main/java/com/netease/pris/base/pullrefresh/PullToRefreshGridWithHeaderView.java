package com.netease.pris.base.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.pris.base.view.GridViewWithHeaderAndFooter;

public class PullToRefreshGridWithHeaderView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridWithHeaderView(Context context) {
        super(context);
    }

    public PullToRefreshGridWithHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter gridView = new GridViewWithHeaderAndFooter(context, attrs);
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
