package com.netease.library.ui.store.event;

/**
 * Asks the rank list at (mainIndex, subIndex) to load url.
 */
public class RankRefreshEvent {
    private String url;
    private int mainIndex;
    private int subIndex;

    public RankRefreshEvent(String url, int mainIndex, int subIndex) {
        this.url = url;
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
    }

    public String getUrl() {
        return url;
    }

    public int getMainIndex() {
        return mainIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }
}
