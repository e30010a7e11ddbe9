/*
 * Holds a process-wide static Context for the SDK and starts JLibrary with it; getContext returns
 * null until init runs.
 */
package com.netease.ad;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/**
 * 作为sdk的应用类进行存在
 */
public class NeteaseAdApp {
    private static Context context;

    public static void init(Context context1){
        context = context1;

        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }
}
