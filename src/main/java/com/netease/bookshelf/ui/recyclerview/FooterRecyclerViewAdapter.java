/*
 * Adapter base that adds one footer row after the data rows. View type 0 builds and binds the
 * footer; every other type goes to the subclass's createItemViewHolder and bindItemViewHolder.
 * Subclasses map positions to types in getItemViewType and report their row count, header
 * included, through getDataItemCount. The loading flag picks the footer's state at bind time.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 可以在Footer脚部显示加载更多的Loading，并可以显示Header的RecyclerView的适配器实现.
 *
 * 如果在设置Header的情况下，需要覆盖以下的方法进行ViewHolder初始化和Footer的初始化,使用方法如下：
 * 1.覆盖createItemViewHolder创建Header ViewHolder;
 * 2.覆盖bindItemViewHolder刷新Header ViewHolder;
 * 3.覆盖createFooterViewHolder创建Footer ViewHolder;
 * 4.覆盖getDataItemCount用于设置列表Item的个数；
 */
public abstract class FooterRecyclerViewAdapter<T> extends RecyclerView.Adapter {

    /**
     * Item的类型分为特殊布局和普通布局，特殊布局指：Header; 普通布局:表示需要显示的每个Item的布局。FOOTER为loading view视图
     */
    protected static final int ITEM_TYPE_FOOTER = 0;

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Null or empty makes getItemCount return 0, so not even the footer row appears.
     */
    protected List<T> items;
    //默认不显示footer
    protected boolean loading;

    //Header Count默认为0
    protected final int headerCount = 0;

    public FooterRecyclerViewAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is reserved for the footer, so subclass view types must use other values.
        switch (viewType) {
            case ITEM_TYPE_FOOTER:
                viewHolder = createFooterViewHolder();
                break;
            default:
                viewHolder = createItemViewHolder(parent, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_TYPE_FOOTER:
                if (holder != null) {
                    // The cast relies on the footer holder coming from createFooterViewHolder.
                    BaseRecyclerViewFooterHolder footerHolder = (BaseRecyclerViewFooterHolder) holder;
                    if (loading) {
                        footerHolder.showLoading();
                    } else {
                        footerHolder.hideLoading();
                    }
                }
                break;
            default:
                bindItemViewHolder(holder, type, position);
                break;
        }
    }

    /**
     * 刷新Footer
     * @param loading 显示或者隐藏加载更多
     */
    public void setLoading(boolean loading) {
        // Only stores the flag, with no notify call; the footer shows the new state when it is
        // next bound.
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // Data rows plus one footer; e.g. 5 items with a banner give getDataItemCount 6 and 7
        // rows. headerCount is fixed at 0.
        final int dataCount = items == null || items.size() == 0 ? 0 : getDataItemCount() + 1;
        return headerCount + dataCount;
    }

    /**
     * 刷新 ViewHolder
     */
    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int type, int position);

    /**
     * 创建ViewHolder的创建
     */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 获取items的数目
     * 如果有Header时，默认为：items.size() + 1
     * 如果Header包含多个项目时，需要重写
     *
     * @return 数据的项目的数量
     */
    protected abstract int getDataItemCount();

    /**
     * 创建Footer ViewHolder
     *
     * @return 用于Footer进行加载更多的底部显示
     */
    protected abstract BaseRecyclerViewFooterHolder createFooterViewHolder();
}
