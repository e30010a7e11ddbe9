package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a PRISGridView: the items, the view of one item (reusing the cell's
 * current child) and the image request that a page's images belong to.
 */
public interface PageAdapter {
    Object getItem(int index);

    int getTotalCount();

    View getItemView(int index, ViewGroup container, View convertView, int imageRequestId, int layerMask);

    void updateItemView(int index, String itemId, View itemView);

    int getImageRequestId(int page);
}
