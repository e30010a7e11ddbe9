package com.netease.comic.controller;

/**
 * Taps on ComicListView: the middle toggles the menus, the top third pages back, the sides page on.
 */
public interface ComicOptionListener {
    void onCenterTap();

    void onTopAreaTap();

    void onSideTap();
}
