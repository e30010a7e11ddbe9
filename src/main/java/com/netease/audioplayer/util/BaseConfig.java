package com.netease.audioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放器的持久配置:播放模式(0单曲循环,1列表循环,2随机,3顺序播放到最后一首)和非Wi-Fi下是否询问(1询问,0直接播放)
 */
public class BaseConfig {
    private static final String PREFS = "audio_player_config";
    private static final String KEY_MODE = "play_mode";
    private static final String KEY_NO_WIFI = "allow_no_wifi_play";

    private static SharedPreferences prefs() {
        return ContextUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setMode(int mode) {
        prefs().edit().putInt(KEY_MODE, mode).apply();
    }

    public static int getPlayMode() {
        return prefs().getInt(KEY_MODE, 3);
    }

    public static void setAllowNoWifiPlay(int mode) {
        prefs().edit().putInt(KEY_NO_WIFI, mode).apply();
    }

    public static int getAllowNoWifiPlay() {
        return prefs().getInt(KEY_NO_WIFI, 1);
    }
}
