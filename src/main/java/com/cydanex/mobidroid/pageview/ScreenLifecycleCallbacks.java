/*
 * Sends a "pv" screen-view event each time an Activity or a tracked Fragment comes into view. The
 * class holds weak references to the current Activity and Fragment. An Activity resume clears the
 * Fragment and tracks the Activity itself unless the Activity enables Fragment tracking; in that
 * case each Fragment resume tracks "Activity/Fragment" instead. Screens that implement
 * FragmentAutoTracker add their URL, title and properties, and each one's URL becomes the
 * $referrer of the next such screen. Nothing is sent for an Activity whose canonical class name is
 * among DATracker's pending keys, or when sessions are disabled.
 */
package com.cydanex.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydanex.mobidroid.DAConfig;
import com.cydanex.mobidroid.DATracker;
import com.cydanex.mobidroid.JsonFormatter;
import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.log.Pair2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Tracks Activity lifecycle events and Screen Views.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once by install, because the constructor is private and registers the new object with
     * the Application.
     */
    public static ScreenLifecycleCallbacks instance;

    /**
     * Keyed by Activity hashCode, and an entry is removed when its Activity is destroyed.
     */
    public static HashMap<Integer, HashMap<Integer, Pair2<Integer, String>>> pageDataByActivity = new HashMap<>();

    private WeakReference activityRef = new WeakReference(null);
    private WeakReference fragmentRef = new WeakReference(null);

    /**
     * URL of the last FragmentAutoTracker screen that was tracked, and only such screens read or
     * change it.
     */
    private String lastReferrer;


    /**
     * Only the first call creates and registers an instance, and later calls do nothing whatever
     * the context.
     */
    public static void install(Context context) {
        if (instance == null) {
            instance = new ScreenLifecycleCallbacks(context);
        }
    }

    private ScreenLifecycleCallbacks(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.logDebug("DA.AppState", "onActivityCreated " + activity.toString());

        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.logDebug("DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.logDebug("DA.AppState", "onActivityResumed " + activity.toString());
        setCurrentActivity(activity);
        // Clearing first keeps a Fragment from an earlier Activity out of this Activity's screen
        // name.
        fragmentRef.clear();
        // Activities that enable Fragment tracking are skipped here, because their Fragment
        // resumes report them with the Fragment name.
        if (!(activity instanceof ActivityAutoTracker) ||
                !((ActivityAutoTracker) activity).isFragmentTrackingEnabled()) {
            trackScreenView(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.logDebug("DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.logDebug("DA.AppState", "onActivityStopped " + activity.toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.logDebug("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.logDebug("DA.AppState", "onActivityDestroyed " + activity.toString());
        int activityHash = activity.hashCode();
        if (pageDataByActivity.containsKey(activityHash)) {
            HashMap<Integer, Pair2<Integer, String>> data = pageDataByActivity.get(activityHash);
            if (data != null) {
            }
            pageDataByActivity.remove(activityHash);
        }
    }



    /**
     * A fragment that comes into view is the current screen of its activity and is tracked as one.
     */
    public void onFragmentResumed(Object fragment) {
        // Sets the current Fragment before tracking so trackScreenView sees it, and nothing is
        // sent when no current Activity is held.
        fragmentRef = new WeakReference(fragment);
        trackScreenView(getCurrentActivity());
    }

    public void onFragmentPaused(Object fragment) {
        // Clears only when the paused Fragment is the current one, so a late pause of an older
        // Fragment does not remove a newer one.
        if (fragmentRef.get() == fragment) {
            fragmentRef.clear();
        }
    }

    public Object getCurrentFragment() {
        return fragmentRef.get();
    }


    public Activity getCurrentActivity() {
        return (Activity) activityRef.get();
    }

    public void setCurrentActivity(Activity activity) {
        // A null Activity leaves the previous reference in place.
        if (activity != null) {
            activityRef = new WeakReference(activity);
        }
    }

    /**
     * Tracks a Screen View of Activity.
     *
     * @param activity which you want to count views
     */
    private void trackScreenView(Activity activity) {
        if (activity == null) {
            return;
        }

        DATracker hubbleCommonInstance = DATracker.getInstance();
        if (hubbleCommonInstance == null) {
            return;
        }

        // A pending key matches the Activity's canonical class name, and any match suppresses the
        // event entirely.
        HashSet<String> pendingKeys = hubbleCommonInstance.getPendingKeys();
        if (pendingKeys != null && pendingKeys.contains(activity.getClass().getCanonicalName())) {
            return;
        }

        if (!DAConfig.getInstance().isSessionEnabled()) {
            return;
        }

        Map<String, String> properties = new HashMap<>();

        String screenName = activity.getClass().getSimpleName();
        // String.valueOf turns a null title into "null", and a non-empty FragmentAutoTracker title
        // replaces it below.
        properties.put("$screenTitle", String.valueOf(activity.getTitle()));

        Object screen = getCurrentFragment();
        // If the Activity does not enable Fragment tracking, a current Fragment sends nothing. For
        // example, MainActivity with HomeFragment resumed yields "MainActivity/HomeFragment" only
        // when tracking is enabled.
        if (screen != null) {
            if (activity instanceof ActivityAutoTracker &&
                    ((ActivityAutoTracker) activity).isFragmentTrackingEnabled()) {
                screenName += "/" + screen.getClass().getSimpleName();
            } else {
                LogUtil.logDebug("DA.ScreenLifecycleCallbacks",
                        String.format("Discards Fragment Screen: %s. Its activity does not enable it.", screen));
                return;
            }
        } else {
            screen = activity;
        }
        properties.put("$screenName", screenName);

        if (screen instanceof FragmentAutoTracker) {
            FragmentAutoTracker fragmentAutoTracker = (FragmentAutoTracker) screen;
            String url = fragmentAutoTracker.getUrl();
            String screenTitle = fragmentAutoTracker.getScreenTitle();
            Map<String, String> builtInProperties = fragmentAutoTracker.getProperties();

            if (builtInProperties != null) {
                JsonFormatter.copyMap(builtInProperties, properties, true);
            }
            // These keys are set after the copy, so they replace same-named built-in properties.
            if (!TextUtils.isEmpty(lastReferrer)) {
                properties.put("$referrer", lastReferrer);
            }
            if (!TextUtils.isEmpty(url)) {
                properties.put("$url", url);
            }
            // Stored even when empty, so a screen without a URL leaves the next screen without
            // $referrer.
            lastReferrer = url;
            if (!TextUtils.isEmpty(screenTitle)) {
                properties.put("$screenTitle", screenTitle);
            }
        }

        hubbleCommonInstance.trackEvent("pv", "da_screen", 0, 0.0d, 0.0d, properties);
    }
}
