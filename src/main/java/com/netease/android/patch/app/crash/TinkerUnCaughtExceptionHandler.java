package com.netease.android.patch.app.crash;

import android.os.SystemClock;

import com.netease.android.patch.app.TinkerManager;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * 已加载补丁的进程在启动后很快崩溃时,认为补丁有问题并清除它,下次启动回到原包;崩溃再交给原来的处理器
 */
public class TinkerUnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final long startTime;

    public TinkerUnCaughtExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e("Tinker.UncaughtHandler", "uncaughtException: " + ex.getMessage());
        try {
            if (SystemClock.elapsedRealtime() - startTime < QUICK_CRASH_ELAPSE
                    && TinkerManager.getApplicationLike() != null) {
                Tinker tinker = Tinker.with(TinkerManager.getApplicationLike().getApplication());
                if (tinker.isTinkerLoaded()) {
                    TinkerLog.e("Tinker.UncaughtHandler", "quick crash with a loaded patch, clean it");
                    tinker.cleanPatch();
                }
            }
        } catch (Throwable e) {
            TinkerLog.e("Tinker.UncaughtHandler", "clean patch failed: " + e.getMessage());
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
