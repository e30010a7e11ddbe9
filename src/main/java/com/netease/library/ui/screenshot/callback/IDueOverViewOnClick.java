package com.netease.library.ui.screenshot.callback;

/**
 * Back tap on the overdue overlay (DueOverView).
 */
public interface IDueOverViewOnClick {
    void onBackClick();
}
