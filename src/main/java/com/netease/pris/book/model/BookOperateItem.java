/*
 * Holds one menu operation: a title, a fixed type code, an enabled flag and a download state.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.manager.BookOperateManager;

public class BookOperateItem {

    private String title;

    /**
     * Set only in the constructor; BookOperateManager.getIcon keys its drawable choice on it.
     */
    private int type;

    /**
     * Items start enabled, and only an explicit setEnabled(false) disables one.
     */
    private boolean enabled = true;

    private String extra;

    /**
     * Stays null until setState is called, which BookOperateManager does only for its download
     * item.
     */
    private BookOperateManager.TypeState state;

    public BookOperateItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(BookOperateManager.TypeState state) {
        this.state = state;
    }

    public BookOperateManager.TypeState getState() {
        return state;
    }

    public String getExtra() {
        return extra;
    }

}
