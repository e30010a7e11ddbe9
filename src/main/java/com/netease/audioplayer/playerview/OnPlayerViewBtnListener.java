package com.netease.audioplayer.playerview;

/**
 * PlayerView的目录和定时关闭按钮
 */
public interface OnPlayerViewBtnListener {
    void onCatalogClick();

    void onTimerClick();
}
