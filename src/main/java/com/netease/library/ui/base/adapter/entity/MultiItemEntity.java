package com.netease.library.ui.base.adapter.entity;

/**
 * An item of a BaseMultiItemQuickAdapter: its type picks the layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
