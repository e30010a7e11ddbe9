/*
 * Singleton that tracks the most recently created or resumed activity and detects returns from the
 * background. onTrimMemory with TRIM_MEMORY_UI_HIDDEN sets a flag and a timestamp. The next
 * activity resume clears the flag and marks MainGridActivity as back in the foreground. It may
 * also relaunch the start screen for a cover ad and posts a delayed statistic with the time spent
 * away. Unicorn notifications are switched on while the app is in the background and off again on
 * resume.
 */
package com.netease.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.netease.config.PrefConfig;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PrisStartActivity;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.statistic.MAStatistic;
import com.qiyukf.unicorn.api.Unicorn;

import java.lang.ref.WeakReference;

public class PrisActivityLifeCycle implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    protected final String tag = "PrisActivityLifeCycle";

    private static PrisActivityLifeCycle instance;

    /**
     * Weak, so holding the current activity does not keep a finished one in memory;
     * getCurrentActivity may return null once it has been collected.
     */
    private WeakReference<Activity> currentActivity;
    private boolean wasBackgrounded = false;
    private Application application;
    private long backgroundTime;
    /**
     * Built on the thread that first calls getInstance, so that thread needs a Looper, and the
     * delayed statistic runs on it.
     */
    private Handler handler=new Handler();

    public static synchronized PrisActivityLifeCycle getInstance(){
        if(instance == null){
            instance = new PrisActivityLifeCycle();
        }
        return instance;
    }
    private PrisActivityLifeCycle(){
        // The application must already exist at the first getInstance, since the component
        // callbacks are registered on it here.
        application = PrisAppLike.getApp();
        application.registerComponentCallbacks(this);
    }

    public Activity getCurrentActivity(){
        if(currentActivity != null){
            return currentActivity.get();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(tag, activity.getLocalClassName() + " onActivityCreated");
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(tag, activity.getLocalClassName() + " onActivityStarted");
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        Log.d(tag, activity.getLocalClassName() + " onActivityResumed");
        currentActivity = new WeakReference<>(activity);
        Unicorn.toggleNotification(false);
        if(wasBackgrounded){
            // Cleared first, so only the first resume after going to the background does this
            // work.
            wasBackgrounded = false;
            MainGridActivity.returnedToForeground = true;
            final long elapsed = System.currentTimeMillis() - backgroundTime;

            // The interval is in seconds: with 30, an absence of 45000 ms is over 30000 ms and
            // launches the start screen, provided an ad item of category 1 exists.
            if (elapsed > PrefConfig.getCoverAdShowInterval() * 1000 && PrisAdManager.getAdItemByCategory(1) != null) {
                PrisStartActivity.launchFromBackground();
            }

            // 延时发送前后台切换统计
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the time spent in the background, in milliseconds, as a string.
                    MAStatistic.trackPoint("x-34", new String[]{String.valueOf(elapsed)});
                }
            }, 800);

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(tag, activity.getLocalClassName() + " onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(tag, activity.getLocalClassName() + " onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(tag, activity.getLocalClassName() + " onActivityDestroyed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has been hidden, and it is used
        // here as the background signal.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
            try {
                wasBackgrounded = true;
                backgroundTime = System.currentTimeMillis();
                Unicorn.toggleNotification(true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Lets a caller skip the background-return handling on the next resume.
     */
    public void clearBackgroundFlag(){
        wasBackgrounded = false;
    }
}
