package com.netease.category.event;

/**
 * Shows (true) or hides the category page's title bar.
 */
public class BookCategoryTitleEvent {
    private boolean show;

    public BookCategoryTitleEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
