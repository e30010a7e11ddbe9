package com.netease.pris.activity.view.substyles1;

import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;

/**
 * A page of stacked article rows: takes the article list and the click listener, then binds
 * its rows one after another from a start index.
 */
public interface SubsContainer {
    void bindData(ArticleList articles, ItemClickListener listener);

    void bindItems(int startIndex);

    void setFirstItemPadding(int paddingTop);

    void setCenterItemPadding(int paddingTop);

    void setItemPadding(int paddingTop, int paddingBottom);
}
