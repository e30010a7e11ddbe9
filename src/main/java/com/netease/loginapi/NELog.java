package com.netease.loginapi;

import android.util.Log;

/**
 * 登录相关日志
 */
public class NELog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
