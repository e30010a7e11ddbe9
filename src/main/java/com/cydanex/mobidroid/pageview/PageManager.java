/*
 * Central point for page-duration tracking. Registering installs one ActivityLifecycleObserver on
 * the Application, and that observer then asks here for a proxy for each Activity.
 */
package com.cydanex.mobidroid.pageview;

import android.app.Application;
import android.content.Context;

import com.cydanex.mobidroid.DAConfig;
import com.cydanex.mobidroid.pageview.pageinterface.IActivityProxy;

public class PageManager {

    private static class SingletonHolder {
        private static PageManager instance = null;

        public static PageManager getInstance() {
            if (instance == null) {
                instance = new PageManager();
            }
            return instance;
        }
    }

    private boolean enabled;

    public static PageManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void registerLifecycleCallbacks(Context context) {
        // Later calls return early, so at most one observer is registered by this method.
        if (enabled) {
            return;
        }
        Application app = (Application)context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());
        enabled = true;
    }

    public IActivityProxy createActivityProxy(Object target) {
        // Returns null until registerLifecycleCallbacks has run, or while sessions are disabled in
        // DAConfig, so callers must handle null.
        boolean proxyCreation = enabled && DAConfig.getInstance().isSessionEnabled();
        return proxyCreation ? new PageDurationProxy(target) : null;
    }
}
