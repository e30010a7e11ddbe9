/*
 * Static helpers that log app lifecycle and environment events through WMLog, with tags and texts
 * read from the app's string resources. init must run first to store the Application; every method
 * except logAppInfo returns silently without it, and the boot markers also act only in the main
 * process. markBootStart records the time that markBootEnd subtracts to report startup cost.
 */
package netease.wm.log.event;

import android.app.Application;
import android.content.res.Resources;

import netease.wm.log.R;
import netease.wm.log.WMLog;

public class EventManager {
    static Application application;

    /**
     * Wall-clock millis set by markBootStart; stays 0 until then, which markBootEnd reads as no
     * start recorded.
     */
    static long bootStartTime;

    public static void init(Application application) {
        EventManager.application = application;
    }

    public static void markBootStart() {
        if (application == null || !Tool.isMainProcess(application)) return;

        Resources res = application.getResources();
        String tag = res.getString(R.string.tag_boot_time);

        EventManager.bootStartTime = System.currentTimeMillis();
        WMLog.i(tag, "APP boot start");
    }

    public static void markBootEnd() {
        if (application == null || !Tool.isMainProcess(application)) return;

        Resources res = application.getResources();
        String tag = res.getString(R.string.tag_boot_time);

        // Skips the report when markBootStart never ran in this process, for example when init
        // came after it.
        if (EventManager.bootStartTime <= 0) return;

        long bootEndTime = System.currentTimeMillis();
        // Example: a start at 1000 and an end at 3500 log a cost time of 2500ms.
        WMLog.i(tag, "APP boot end, cost time " + (bootEndTime - bootStartTime) + "ms");
    }

    public static void logAppInfo(String userAccount, String appVersion, String brandModel, String osInfo) {
        Resources res = application.getResources();
        String tag = res.getString(R.string.tag_app_info);

        // Each non-null argument is logged under the shared resource tag plus its own suffix; null
        // arguments are skipped.
        if (userAccount != null) WMLog.i(tag + "-帐号", userAccount);
        if (appVersion != null) WMLog.i(tag + "-版本", appVersion);
        if (brandModel != null) WMLog.i(tag + "-设备", brandModel);
        if (osInfo != null) WMLog.i(tag + "-网络", osInfo);
    }

    public static void logImageDownloadFail(String url) {
        if (application == null) return;

        Resources res = application.getResources();

        WMLog.i(res.getString(R.string.tag_image), res.getString(R.string.image_download_fail, url));

        // When a network is available only the connected text is logged; otherwise the
        // disconnected text is followed by the Wi-Fi and mobile states.
        String networkInfo = Tool.isNetworkAvailable(application) ? res.getString(R.string.network_connected) :
                res.getString(R.string.network_disconnected) + " " +
                        (Tool.isWifiConnected(application) ? res.getString(R.string.wifi_connected) :
                                res.getString(R.string.wifi_disconnected)) + " " +
                        (Tool.isMobileConnected(application) ? res.getString(R.string.mobile_connected) :
                                res.getString(R.string.mobile_disconnected));

        WMLog.i(res.getString(R.string.tag_image), networkInfo);
    }

    public static void logNetworkChange(String networkInfo) {
        if (application == null) return;

        Resources res = application.getResources();
        String tag = res.getString(R.string.tag_network_change);
        WMLog.i(tag, networkInfo);
    }
}
