/*
 * Callbacks for when a refresh starts and when it finishes.
 */
package com.netease.framework.ui.recyclerview;

public interface OnRefreshListener {
    void onRefresh();
    void onRefreshEnd();
}
