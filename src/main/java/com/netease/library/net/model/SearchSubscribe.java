package com.netease.library.net.model;

import com.netease.pris.atom.data.Subscribe;

/**
 * A search result row: a book, or (label) a section title of the result list.
 */
public class SearchSubscribe extends Subscribe {
    private boolean label;

    public SearchSubscribe(String id, String title) {
        super(id, title);
    }

    public SearchSubscribe(String key, String title, int type) {
        super(key, title, type);
    }

    public boolean isLabel() {
        return label;
    }

    public void setLabel(boolean label) {
        this.label = label;
    }
}
