package com.netease.pris.activity.view.substyles1;

import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;

/**
 * One row of a subscription page: shows getDataCapacity() consecutive articles of a list,
 * starting at a given index, and reports item clicks with their list positions.
 */
public interface ArticleRowItem {
    void bindData(int startIndex, ArticleList articles);

    int getDataCapacity();

    void setItemClickListener(ItemClickListener listener);
}
