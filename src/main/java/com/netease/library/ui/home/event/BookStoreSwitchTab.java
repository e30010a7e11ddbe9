/*
 * Carries a tab index, given at construction and read back through getTabIndex.
 */
package com.netease.library.ui.home.event;

public class BookStoreSwitchTab {
    int tabIndex;

    public BookStoreSwitchTab(int index) {
        this.tabIndex = index;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
