/*
 * Keeps static Tinker hot-patch setup state: the ApplicationLike, a one-time installed flag and a
 * process-wide uncaught exception handler. install wires TinkerInstaller with the server load
 * reporter, patch reporter, patch listener, result service and an UpgradePatch, and ignores later
 * calls. setUpgradeRetryEnabled reads the stored ApplicationLike, so setApplicationLike must run
 * before it.
 */
package com.netease.android.patch.app;

import com.netease.android.patch.app.crash.TinkerUnCaughtExceptionHandler;
import com.netease.android.patch.app.reporter.TinkerServerLoadReporter;
import com.netease.android.patch.app.reporter.TinkerServerPatchListener;
import com.netease.android.patch.app.reporter.TinkerServerPatchReporter;
import com.netease.android.patch.app.service.TinkerServerResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

/**
 * Tinker 初始化管理类
 *
 */
public class TinkerManager {

    private static ApplicationLike applicationLike;
    /**
     * Set only after TinkerInstaller.install returns, so an install that throws leaves it false.
     */
    private static boolean installed = false;
    private static TinkerUnCaughtExceptionHandler uncaughtExceptionHandler;

    public static void setApplicationLike(ApplicationLike appState) {
        applicationLike = appState;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void installUncaughtHandler() {
        // The handler is created and made the default at most once, and it replaces whatever
        // default handler was set before the first call.
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = new TinkerUnCaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
    }

    public static void setUpgradeRetryEnabled(boolean enabled) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication())
                .setRetryEnable(enabled);
    }

    /**
     * The parameter shadows the static field and is not stored, so getApplicationLike still
     * returns only what setApplicationLike set.
     */
    public static void install(ApplicationLike applicationLike) {
        if (installed) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(applicationLike,
                new TinkerServerLoadReporter(applicationLike.getApplication()),
                new TinkerServerPatchReporter(applicationLike.getApplication()),
                new TinkerServerPatchListener(applicationLike.getApplication()),
                TinkerServerResultService.class,
                new UpgradePatch());
        installed = true;
    }
}
