package com.netease.library.ui.base.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.netease.library.ui.base.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * BaseQuickAdapter whose items pick their layout by getItemType(), registered with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(layouts.get(viewType), parent));
    }
}
