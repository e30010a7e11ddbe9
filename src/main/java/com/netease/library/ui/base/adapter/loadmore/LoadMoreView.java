/*
 * Shows one child of a load-more footer at a time, driven by an integer state. Subclasses supply
 * the footer layout and the ids of its loading, end and failed child views. Callers set the state,
 * and convert applies it to a view holder: 1 hides all three, 2 shows loading, 3 shows end, 4
 * shows failed. A failed id of 0 means the layout has no failed view, so that view is never
 * touched and isLoadEnd reports true.
 */
package com.netease.library.ui.base.adapter.loadmore;

import com.netease.library.ui.base.adapter.BaseViewHolder;

/**
 * recyclerView adapter 加载更多
 */
public abstract class LoadMoreView {

    /**
     * 当前状态，默认为1（全部隐藏）
     */
    private int state = 1;

    /**
     * 是否加载完毕
     */
    private boolean loadEnd = false;

    /**
     * 设置状态
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    /**
     * loading 布局
     */
    protected abstract int getLoadingViewId();

    /**
     * load_end 布局
     */
    protected abstract int getLoadEndViewId();

    /**
     * load_failed 布局，可为0
     */
    protected abstract int getLoadFailedViewId();

    public void convert(BaseViewHolder holder) {
        // There is no default branch, so a state outside 1 to 4 leaves every child view's
        // visibility as it was on the recycled holder.
        switch (state) {
            case 1:
                //全部隐藏
                setLoadingVisible(holder, false);
                setLoadEndVisible(holder, false);
                setLoadFailedVisible(holder, false);
                break;
            case 2:
                //加载中
                setLoadingVisible(holder, true);
                setLoadEndVisible(holder, false);
                setLoadFailedVisible(holder, false);
                break;
            case 3:
                //显示LoadEndView
                setLoadingVisible(holder, false);
                setLoadEndVisible(holder, true);
                setLoadFailedVisible(holder, false);
                break;
            case 4:
                //显示加载失败View
                setLoadingVisible(holder, false);
                setLoadEndVisible(holder, false);
                setLoadFailedVisible(holder, true);
                break;
        }
    }

    /**
     * 设置LoadingView是否显示
     */
    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    /**
     * 设置LoadEndView是否显示
     */
    private void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadEndViewId(), visible);
    }

    /**
     * 设置加载失败View是否显示
     */
    private void setLoadFailedVisible(BaseViewHolder holder, boolean visible) {
        int loadFailedViewId = getLoadFailedViewId();
        // A layout without a failed view returns 0, and the holder call is skipped instead of
        // being given id 0.
        if (loadFailedViewId != 0) {
            holder.setVisible(loadFailedViewId, visible);
        }
    }

    /**
     * 是否已经加载完毕，没有加载失败布局时恒为true
     */
    public final boolean isLoadEnd() {
        // Example: a failed id of 0 returns true whatever loadEnd holds; any other id returns
        // loadEnd, which starts false.
        return getLoadFailedViewId() == 0 ? true : loadEnd;
    }
}
