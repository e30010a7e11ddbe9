/*
 * Looks up the installed version codes of two system packages once and keeps them as strings for
 * the getters. init fills both fields under the class lock and then sets initialized, after which
 * calls return at once. A package that is not installed leaves its field as "", and both getters
 * return "" until init has run.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HuaweiUtil {
    private static volatile String appMarketVersion = "";
    private static volatile String hwidVersion = "";

    private static boolean initialized = false;

    public static void init(Context context) {

        if (initialized) {
            return;
        }
        synchronized (HuaweiUtil.class) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo("com.huawei.appmarket", 0);
                if (info != null) {
                    appMarketVersion = String.valueOf(info.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            try {
                // Looked up separately, so a missing appmarket does not affect hwidVersion.
                info = manager.getPackageInfo("com.huawei.hwid", 0);
                if (info != null) {
                    hwidVersion = String.valueOf(info.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            initialized = true;
        }
    }

    public static String getHwidVersion() {
        return hwidVersion;
    }

    public static String getAppMarketVersion() {
        return appMarketVersion;
    }
}
