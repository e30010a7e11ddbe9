/*
 * Carries one visibility flag, set at construction and read back through getVisible.
 */
package com.netease.library.ui.home.event;

public class BookStoreHeadViewEvent {
    private boolean visible;

    public BookStoreHeadViewEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
