package com.netease.push.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the app's coming to the foreground (its first started activity) to the push clients.
 */
public class LifecycleListener implements Application.ActivityLifecycleCallbacks {

    private int startedCount;

    private boolean configChanging;

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0 && !configChanging) {
            UnityPushContext.getInstance().handleAppStart();
        }
        configChanging = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        configChanging = activity.isChangingConfigurations();
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
