package com.netease.push.core.utils;

public class ThreadUtil {

    public static void runInNewThread(Runnable runnable) {
        new Thread(runnable, "UnityPush").start();
    }
}
