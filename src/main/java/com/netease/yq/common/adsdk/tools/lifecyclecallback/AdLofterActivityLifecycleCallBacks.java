/*
 * Tracks activities through the application lifecycle callbacks. An activity is pushed onto a
 * stack of weak references when created and removed by value when destroyed. The most recently
 * resumed activity is remembered and cleared when that same activity is destroyed. The start,
 * stop, pause and save-state callbacks do nothing.
 */
package com.netease.yq.common.adsdk.tools.lifecyclecallback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Stack;

public class AdLofterActivityLifecycleCallBacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Entries are weak references, so the stack does not keep activities alive on its own.
     */
    private Stack<AdCustomWeakReference<Activity>> activityStack;  //Activity栈

    private Activity resumedActivity;

    public AdLofterActivityLifecycleCallBacks() {
        activityStack = new Stack<>();
    }

    //入栈
    public void pushActivity(Activity activity) {
        activityStack.push(new AdCustomWeakReference<Activity>(activity));
    }

    //出栈
    public void removeActivity(Activity activity) {
        // Stack.remove(Object) matches with equals, so this new wrapper finds the stored one
        // through the activity's own equals, and only the first match is removed. An entry whose
        // referent is already cleared never matches and stays on the stack.
        activityStack.remove(new AdCustomWeakReference<Activity>(activity));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        removeActivity(activity);
        // Compared by identity so that destroying an activity other than the resumed one leaves
        // resumedActivity intact.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

}
