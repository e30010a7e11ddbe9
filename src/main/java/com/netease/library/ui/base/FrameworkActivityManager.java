/*
 * Keeps one process-wide stack of live activities, created lazily by getInstance, which the static
 * lifecycle hooks update: registerActivity pushes on create, unregisterActivity removes on
 * destroy, and releaseActivity trims the top on resume. The finish methods first collect matching
 * activities from top to bottom and only then call finish on them, so the stack is never walked
 * while it changes. Entries leave the stack through unregisterActivity, except in
 * finishActivitiesByName, which removes them at once.
 */
package com.netease.library.ui.base;

import android.app.Activity;

import com.netease.framework.SkinInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class FrameworkActivityManager {

    private static FrameworkActivityManager instance;
    public Stack<Activity> activityStack; // 所有的activity的

    private FrameworkActivityManager() {
        activityStack = new Stack<Activity>();
    }

    public static FrameworkActivityManager getInstance() {
        if (instance == null) {
            instance = new FrameworkActivityManager();
        }
        return instance;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Throws NoSuchElementException when the stack is empty.
     */
    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public void finishActivitiesByClass(HashSet<Class> activities) {
        int count = activityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        // Matching compares exact classes, so a subclass of a listed class is not finished.
        for (int i = count - 1; i >= 0; i--) {
            Activity activity = activityStack.elementAt(i);
            if (activities.contains(activity.getClass())) {
                finishedList.add(activity);
            }
        }

        for (Activity activity : finishedList) {
            activity.finish();
        }
    }

    public void finishActivitiesByName(HashSet<String> activities) {
        int count = activityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = count - 1; i >= 0; i--) {
            Activity activity = activityStack.elementAt(i);
            if (activities.contains(activity.getClass().getName())) {
                finishedList.add(activity);
            }
        }

        for (Activity activity : finishedList) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * Finishes from the top down through the first instance of the given class, and that instance
     * is included. For example, on stack A, B, C, finishActivitiesUntil(B) finishes C and then B.
     * If the class is absent, every activity is finished.
     */
    public void finishActivitiesUntil(Class activity) {
        int count = activityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = count - 1; i >= 0; i--) {
            Activity ac = activityStack.elementAt(i);
            finishedList.add(ac);
            if (activity.equals(ac.getClass())) {
                break;
            }
        }

        for (Activity ac : finishedList) {
            ac.finish();
        }
    }

    public void finishActivity(Class cls) {
        HashSet<Class> activities = new HashSet<Class>();
        activities.add(cls);
        finishActivitiesByClass(activities);
    }

    public boolean hasActivity(Class cls) {
        int count = activityStack.size();
        for (int i = 0; i < count; i++) {
            if (cls.equals(activityStack.elementAt(i).getClass())) {
                return true;
            }
        }

        return false;
    }

    public void finishActivitiesExcept(HashSet<Class> activities) {
        int count = activityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = count - 1; i >= 0; i--) {
            Activity activity = activityStack.elementAt(i);
            if (!activities.contains(activity.getClass())) {
                finishedList.add(activity);
            }
        }

        for (Activity activity : finishedList) {
            activity.finish();
        }
    }

    public int getActivityCount() {
        return activityStack == null ? 0 : activityStack.size();
    }

    /**
     * Returns the entry just below the top, or null when there are fewer than two entries.
     */
    public Activity getPreviousActivity() {
        if (activityStack.size() > 1) {
            return activityStack.elementAt(activityStack.size() - 2);
        } else {
            return null;
        }
    }

    public void notifySkinChanged() {
        // Only activities implementing SkinInterface are told; for BaseFragmentActivity this sets
        // a flag that is handled on its next resume.
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity instanceof SkinInterface) {
                ((SkinInterface) activity).onSkinChanged();
            }
        }
    }

    /**
     * Removes at most one entry: when the top is not the given activity (compared by identity),
     * the top is dropped. On stack A, B, popActivity(A) leaves A. An empty stack throws, which
     * releaseActivity catches.
     */
    public void popActivity(Activity activity) {
        Activity top = activityStack.lastElement();
        if (top == activity)
            return;

        activityStack.remove(top);
    }

    public static void registerActivity(Activity activity) {
        FrameworkActivityManager.getInstance().addActivity(activity);
    }

    public static void onStartActivity(Activity activity) {

    }

    public static void releaseActivity(Activity activity) {
        try {
            FrameworkActivityManager.getInstance().popActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPauseActivity(Activity activity) {

    }

    public static void onDestroyActivity(Activity activity) {

    }

    public static void unregisterActivity(Activity activity) {
        FrameworkActivityManager.getInstance().removeActivity(activity);
    }
}
