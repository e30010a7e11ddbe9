package com.netease.pris.activity;

/**
 * A screen with a search box whose keyword its host (a tab container) can read and set.
 */
public interface SearchInputHost {
    String getKeyword();

    void setKeyword(String keyword);

    boolean isSearchTipShown();
}
