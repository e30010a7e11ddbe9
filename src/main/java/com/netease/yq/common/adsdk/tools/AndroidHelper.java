/*
 * Static helpers over Android system services: reading package metadata for an APK file or for
 * this app, converting between pixels and density-independent units, measuring the screen and
 * status bar, launching or installing apps, and checking activity state. Helpers that take no
 * Context read the Application stored by ContextHelper, so ContextHelper.init must run before
 * them. Package lookups turn most failures into null, false, zero or an empty default instead of
 * throwing.
 */
package com.netease.yq.common.adsdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.savedstate.SavedStateRegistry;

import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.LofterFileProvider;

import java.io.File;
import java.io.IOException;

public class AndroidHelper {

    /**
     * @param apkFile 安装包路径
     */
    public static String getApkPackageName(Context context,File apkFile) {
        // A null or missing file returns null before the PackageManager is touched.
        if(apkFile == null || !apkFile.exists())
            return null;
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            // A file that cannot be parsed as an APK gives a null PackageInfo and falls through to
            // null, and any exception is also mapped to null.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if(packageInfo != null){
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if(appInfo != null)
                    return appInfo.packageName;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static String getVersionName() {
        // If the lookup throws, this empty default is what the caller gets.
        String versionName = "";
        try {
            versionName = ContextHelper.getApplication().getPackageManager().getPackageInfo(
                    ContextHelper.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.error( e.getMessage());
        }
        return versionName;
    }



    public static long getFirstInstallTime() {
        // Stays 0 if anything throws, including a NullPointerException when ContextHelper has not
        // been initialised.
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = ContextHelper.getApplication().getPackageManager().getPackageInfo(
                    ContextHelper.getApplication().getPackageName(), 0);
            if(packageInfo != null) {
                firstInstallTime = packageInfo.firstInstallTime;
            }

        } catch (Exception e) {
            AdLog.error( e.getMessage());
        }
        return firstInstallTime;
    }
    /**
     * status bar's height in pixels, 0 if unknown
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Apk安装
     */
    public static void installApk(Context context, File apkFile) {
        ProcessBuilder processBuilder;
        // The chmod process is started but not waited for, and a start failure only prints a stack
        // trace before installation goes on.
        String[] args = {"chmod", "644", apkFile.toString()};
        processBuilder = new ProcessBuilder(args);
        try {
            processBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type is what the system package installer answers to for an ACTION_VIEW
        // intent.
        LofterFileProvider.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", apkFile, true);
        // Needed because the context may be a Service or Application, as in ApkDownloadService,
        // and starting an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean launchApp(Context context, String packageName) {
        boolean result = false;
        try {
            // getLaunchIntentForPackage returns null for a package that is absent or has no
            // launcher activity, so setFlags throws, the catch prints it and false is returned.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest value: 100 px at density 3.0 is 33.33 +
     * 0.5 = 33.83, cast to 33.
     */
    public static int px2dp(float pxValue) {
        final float scale = ContextHelper.getApplication().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dp2px( float dpValue) {

        final float scale = ContextHelper.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale +
                0.5f);
    }

    /**
     * The 0.5 is added but the float is not truncated, so 2400 px at density 3.0 returns 800.5.
     */
    public static float getScreenHeightDp() {
        return ContextHelper.getApplication().getResources().
                getDisplayMetrics().heightPixels /
                ContextHelper.getApplication().getResources().getDisplayMetrics().density + 0.5f;
    }

    public static int getScreenHeightPx() {
        return ContextHelper.getApplication().getResources().
                getDisplayMetrics().heightPixels;
    }

    /**
     * Carries the same 0.5 offset as getScreenHeightDp.
     */
    public static float getScreenWidthDp() {
        return ContextHelper.getApplication().getResources().
                getDisplayMetrics().widthPixels /
                ContextHelper.getApplication().getResources().getDisplayMetrics().density + 0.5f;
    }

    public static int getScreenWidthPx() {

        return ContextHelper.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gives 0 when the status bar dimen is unknown.
     */
    public static int getStatusBarHeightDp() {
        return px2dp(getStatusBarHeight(ContextHelper.getApplicationContext()));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which the catch
            // turns into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    //检测activity是否被回收或销毁
    public static boolean isActivityDestroyed(Activity activity) {
       // A null activity counts as destroyed, so one check guards UI work against all three
       // states.
       return activity == null || activity.isFinishing() ||
                activity.isDestroyed();
    }


    /**
     * Only registers lifecycle callbacks: each time a fragment attaches to this manager, the
     * "android:support:fragments" provider is removed from the given registry, so the registry no
     * longer asks it for fragment state when saving. The false argument leaves child fragment
     * managers out.
     */
    public static void unregisterFragmentSavedState(FragmentManager supportFragmentManager,SavedStateRegistry registry) {
        if(supportFragmentManager != null) {
            // fragment 1.2.5 (the newest that aapt 1 reads) has no FragmentOnAttachListener; its
            // lifecycle callbacks report the same attach.
            supportFragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentAttached(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull Context context) {
                    if(registry != null) {
                        registry.unregisterSavedStateProvider("android:support:fragments");
                    }
                }
            }, false);
        }
    }
}
