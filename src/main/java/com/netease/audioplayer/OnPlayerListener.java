package com.netease.audioplayer;

import com.netease.audioplayer.model.MusicInfoBean;

/**
 * 播放器状态的监听,由MusicService回调
 */
public interface OnPlayerListener {
    // 播放进度,毫秒
    void onProgressUpdate(int progress);

    // 定时关闭的剩余时间,毫秒
    void onQuitTimeChange(long remainingTime);

    void onPlayStop();

    // 缓冲百分比
    void onBufferingUpdate(int percent);

    // 当前曲目没有可播放的地址
    void onUrlEmpty();

    void onNoNetwork();

    // 未下载的曲目,询问是否用流量播放
    void onAskMobileDataPlay();

    void onBufferingStart();

    // 缓冲完成,duration为时长(毫秒)
    void onBufferingComplete(long duration);

    void onPlayerPause();

    void onPlayerResume();

    void onPlayNext();

    // 当前曲目需要购买
    void onNeedBuy(MusicInfoBean bean);

    // 列表只有一项
    void onSingleItem();

    void onFirstItem();

    void onLastItem();

    void onMiddleItem();

    // 切换到新曲目
    void onMusicChange(MusicInfoBean bean, long duration, int index);

    // 刷新当前曲目的信息
    void onMusicInformation(MusicInfoBean bean, long duration, int index);
}
