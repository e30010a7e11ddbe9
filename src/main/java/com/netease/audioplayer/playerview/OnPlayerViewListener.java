package com.netease.audioplayer.playerview;

/**
 * 接管PlayerView的播放、上一首、下一首和拖动进度
 */
public interface OnPlayerViewListener {
    void onPlayClick();

    void onPreviousClick();

    void onNextClick();

    void onSeek();
}
