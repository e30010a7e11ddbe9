package com.netease.bookshelf.ui.recommend;

import org.json.JSONObject;

/**
 * A book of the shelf's recommendation popup, which the user may select to add.
 */
public class Book {
    private String bookId;
    private String title;
    private String coverUrl;
    private boolean selected = true;

    public Book(JSONObject json) {
        bookId = json.optString("id");
        title = json.optString("title");
        coverUrl = json.optString("cover");
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
