package com.netease.pris.activity.adapter;

import com.netease.pris.atom.data.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a subscription page, read by index by the page's row views.
 */
public class ArticleList {

    private final List<Article> articles = new ArrayList<Article>();

    public ArticleList(List<Article> articles) {
        if (articles != null) {
            this.articles.addAll(articles);
        }
    }

    public int getDataCount() {
        return articles.size();
    }

    /** Null past the end. */
    public Object getItem(int position) {
        return position >= 0 && position < articles.size() ? articles.get(position) : null;
    }
}
