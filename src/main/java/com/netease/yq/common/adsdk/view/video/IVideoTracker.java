package com.netease.yq.common.adsdk.view.video;

/**
 * Told when a video starts and as it passes each quarter of its length.
 */
public interface IVideoTracker {
    void onPlayStart();

    void onPlay1Div4();

    void onPlay2Div4();

    void onPlay3Div4();

    void onPlay4Div4();
}
