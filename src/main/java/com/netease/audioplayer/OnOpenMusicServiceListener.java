package com.netease.audioplayer;

/**
 * 音乐服务绑定和断开的回调
 */
public interface OnOpenMusicServiceListener {
    void onServiceOpened();

    void onServiceClosed();
}
