/*
 * Keeps one duration proxy per live Activity and passes its resume and pause callbacks on to that
 * proxy. PageManager creates each proxy and may return null when tracking is off, so every call
 * checks for null. Creation and destruction add and remove map entries, and a resume with no entry
 * creates one then.
 */
package com.cydanex.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydanex.mobidroid.pageview.pageinterface.IActivityProxy;

import java.util.WeakHashMap;

public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let an Activity be collected even if its destroy callback never removed its entry.
     */
    private WeakHashMap<Activity, IActivityProxy> activityProxies = new WeakHashMap<>();

    /**
     * Recreates the map when it is null, so callers always get a usable map.
     */
    private WeakHashMap<Activity, IActivityProxy> getActivityProxies() {
        if (activityProxies == null) {
            activityProxies = new WeakHashMap<>();
        }

        return activityProxies;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        getActivityProxies().put(activity, PageManager.getInstance().createActivityProxy(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An Activity created before this observer was registered has no entry yet, so one is
        // created on its first resume.
        IActivityProxy activityProxy = getActivityProxies().get(activity);
        if (activityProxy == null) {
            // createActivityProxy can return null, and that null is stored, so the next resume
            // asks PageManager again.
            activityProxy = PageManager.getInstance().createActivityProxy(activity);
            getActivityProxies().put(activity, activityProxy);
        }

        if (activityProxy != null) {
            activityProxy.onActivityResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IActivityProxy activityProxy = getActivityProxies().get(activity);
        if (activityProxy != null) {
            activityProxy.onActivityPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getActivityProxies().remove(activity);
    }
}
