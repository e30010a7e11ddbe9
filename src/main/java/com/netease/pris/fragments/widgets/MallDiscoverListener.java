package com.netease.pris.fragments.widgets;

import android.view.View;

import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;

/**
 * Clicks in the store's discover modules: an item (its bound data or tag), a book, a link
 * (a view's tag), an article, and the "more" row of a module.
 */
public interface MallDiscoverListener {
    void onItemClick(Object item);

    void onBookClick(Subscribe book);

    void onLinkClick(Object link);

    void onArticleClick(Article article);

    void onLoadMore(View loadMoreView, int dataIndex);
}
