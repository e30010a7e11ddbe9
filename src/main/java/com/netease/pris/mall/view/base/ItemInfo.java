package com.netease.pris.mall.view.base;

/**
 * Tag of a view in a list row: the item id (with a suffix naming the view) and the row position.
 * Two tags are equal when their ids are, so a list finds a row's view with findViewWithTag.
 */
public class ItemInfo {
    public String id;
    public int position;

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemInfo && id != null && id.equals(((ItemInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
