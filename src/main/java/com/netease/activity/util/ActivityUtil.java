package com.netease.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;

import java.util.HashSet;

/**
 * Opening book and source pages, and the live-activity stack that FrameworkActivityManager keeps
 * (going back to the home screen, closing the sign-in screens).
 */
public class ActivityUtil {

    private static final String[] LOGIN_ACTIVITIES = {
            "com.netease.pris.activity.LoginActivity",
            "com.netease.pris.activity.LoginCollectionActivity",
            "com.netease.social.activity.PhoneLoginActivity",
            "com.netease.social.activity.PAccountSetupStepOne",
            "com.netease.social.activity.PAccountSetupStepTwo",
            "com.netease.social.activity.PAccountFinalStep",
            "com.netease.social.activity.WeiboLoginFinalStep"
    };

    private static final String[] READER_ACTIVITIES = {
            "com.netease.pris.activity.ReadBookActivity",
            "com.netease.pris.activity.ReadCartoonActivity",
            "com.netease.pris.activity.PDFActivity"
    };

    private static FrameworkActivityManager stack() {
        return FrameworkActivityManager.getInstance();
    }

    public static int getActivityCount() {
        return stack().getActivityCount();
    }

    public static boolean hasActivity(Class<?> cls) {
        return stack().hasActivity(cls);
    }

    public static boolean isActivityInStack(Class<?> cls) {
        return hasActivity(cls);
    }

    public static boolean isActivityRunning(Class<?> cls) {
        return hasActivity(cls);
    }

    /** The home screen on top again, every screen above it closed. */
    public static void backToMain() {
        Context context = ContextUtil.getContext();
        Intent intent = new Intent(context, MainGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Closes every screen except the home screen. */
    public static void clearActivityStack() {
        HashSet<Class> keep = new HashSet<Class>();
        keep.add(MainGridActivity.class);
        stack().finishActivitiesExcept(keep);
    }

    public static void clearActivities() {
        clearActivityStack();
    }

    public static void closeAllLoginActivities() {
        HashSet<String> names = new HashSet<String>();
        for (String name : LOGIN_ACTIVITIES) {
            names.add(name);
        }
        stack().finishActivitiesByName(names);
    }

    public static void finishAccountActivities() {
        closeAllLoginActivities();
    }

    /** When the last screen of the task closes and it is not the home screen, the home screen opens. */
    public static void onLastActivityFinished(Activity activity, Class<?> cls) {
        if (getActivityCount() <= 1 && !MainGridActivity.class.equals(cls)) {
            Intent intent = new Intent(activity, MainGridActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void onActivityFinish(Activity activity, Class<?> cls) {
        onLastActivityFinished(activity, cls);
    }

    public static void handleLastActivityFinish(Activity activity, Class<?> cls) {
        onLastActivityFinished(activity, cls);
    }

    /** Closes an open reader so that the next book opens in a fresh one. */
    public static void prepareOpenBook() {
        HashSet<String> names = new HashSet<String>();
        for (String name : READER_ACTIVITIES) {
            names.add(name);
        }
        stack().finishActivitiesByName(names);
    }

    public static void openSubscribe(Context context, Subscribe subscribe) {
        SubsInfoActivity.launch(context, subscribe);
    }

    public static void openBook(Context context, Subscribe subscribe) {
        openSubscribe(context, subscribe);
    }

    public static void openBook(Context context, Subscribe subscribe, String from) {
        SubsInfoActivity.launchWithStatistic(context, subscribe, from);
    }

    public static void openBookDetail(Context context, Subscribe subscribe, boolean autoDownload, String from) {
        SubsInfoActivity.launchWithAutoDownload(context, subscribe, autoDownload, from);
    }

    public static void downloadBook(Context context, Subscribe subscribe, boolean autoDownload) {
        SubsInfoActivity.launchWithAutoDownload(context, subscribe, autoDownload, null);
    }

    public static void openSubscribeWithSource(Context context, Subscribe subscribe, String from, int position) {
        SubsInfoActivity.launchWithStatisticFrom(context, subscribe, from, position);
    }

    public static void openSubscribeWithFlag(Context context, Subscribe subscribe, boolean autoDownload, int fromType) {
        SubsInfoActivity.launchWithFrom(context, subscribe, autoDownload, false, fromType);
    }

    /** A source (not a book) opens its subscription page. */
    public static void openSource(Context context, Subscribe subscribe) {
        SubsInfoActivity.launch(context, subscribe);
    }
}
