/*
 * Holds process-wide settings as public static fields that any code can read or change at any
 * time, without synchronization; LogUtil reads logEnabled on every log call.
 */
package imageloader.core.util;

import android.content.Context;
import android.os.Process;

import imageloader.core.LogImageLoader;

public class Environment {

    public static boolean logEnabled = true;

    /**
     * Stays null until setLogImageLoader is called, and is read and written only through the two
     * accessors below.
     */
    private static LogImageLoader logImageLoader;
    public static boolean debugMode = false;
    public static int retryCount = 5;//default 5
    //init时保存的ApplicationContext
    public static Context appContext;
    //图片下载线程的优先级
    public static int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
    //流量节省模式:未指定质量的网络图片按低质量加载,高质量图只从缓存取
    public static boolean savingTraffic = false;

    public static LogImageLoader getLogImageLoader() {
        return logImageLoader;
    }

    public static void setLogImageLoader(LogImageLoader logImageLoader) {
        Environment.logImageLoader = logImageLoader;
    }
}
