package com.netease.comic.controller;

/**
 * Told by ComicListView when a gesture that scaled the list has ended.
 */
public interface ComicListActionListener {
    void onZoomChanged();
}
