package com.netease.pris.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.Log.NTLog;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory of the device and of the app, for the device level and image sizes.
 */
public class MemoryCpuUtil {

    /** The device's RAM in kB (MemTotal of /proc/meminfo), 0 when it can't be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (Exception e) {
            NTLog.e("MemoryCpuUtil", e.getMessage());
        }
        return 0;
    }

    /** The app's heap limit in MB. */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /** How many full-screen ARGB pictures the app's heap holds. */
    public static int getMemoryToScreenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        long screenBytes = (long) dm.widthPixels * dm.heightPixels * 4;
        return screenBytes > 0 ? (int) (getMemoryClass(context) * 1024L * 1024L / screenBytes) : 0;
    }

    /** The last memory trim level the system gave the app (ComponentCallbacks2.TRIM_MEMORY_*). */
    public static int getMemoryLevel(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.lastTrimLevel;
    }

    /** Writes the device's and the app's memory to the log. */
    public static void dumpSystemInfo(Context context) {
        Runtime rt = Runtime.getRuntime();
        NTLog.info("memory", "total:" + getTotalMemory() + "kB,class:" + getMemoryClass(context)
                + "MB,max:" + rt.maxMemory() + ",used:" + (rt.totalMemory() - rt.freeMemory())
                + ",level:" + getMemoryLevel(context));
    }
}
