package com.netease.pris.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.activity.util.ContextUtil;

/**
 * Versions of the platform and of the app.
 */
public class VersionUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The release string of the platform, e.g. "4.4.2". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The app's version name and code, e.g. "5.2.1 build 521". */
    public static String getVersionInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName + " build " + info.versionCode;
    }

    /** True when the stock browser is installed, so a page can be opened in it by class name. */
    public static boolean shouldUseSystemBrowser() {
        try {
            ContextUtil.getContext().getPackageManager().getPackageInfo("com.android.browser", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
