package com.netease.audioplayer;

import android.content.Intent;

/**
 * 播放器的外部配置:点击播放通知时打开的页面
 */
public class AudioPlayerConfig {
    private static Intent playerIntent;

    public static void setPlayerIntent(Intent intent) {
        playerIntent = intent;
    }

    public static Intent getPlayerIntent() {
        return playerIntent;
    }
}
