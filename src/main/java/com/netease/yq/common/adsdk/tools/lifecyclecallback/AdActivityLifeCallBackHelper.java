/*
 * Holds one lazily created instance, built with double-checked locking, whose register method
 * attaches activity lifecycle tracking to the application returned by ContextHelper. Each call to
 * register creates and registers another callbacks object, and the field keeps only the most
 * recent one.
 */
package com.netease.yq.common.adsdk.tools.lifecyclecallback;

import com.netease.yq.common.adsdk.tools.ContextHelper;

/**
 * 监听activity的生命周期
 */
public class AdActivityLifeCallBackHelper {

    private static AdActivityLifeCallBackHelper instance;

    private AdLofterActivityLifecycleCallBacks lifecycleCallBacks;

    public static AdActivityLifeCallBackHelper getInstance() {
        if (instance == null) {
            synchronized (AdActivityLifeCallBackHelper.class) {
                if (instance == null) {
                    instance = new AdActivityLifeCallBackHelper();
                }
            }
        }
        return instance;
    }

    private AdActivityLifeCallBackHelper() {}

    public void register() {
        lifecycleCallBacks = new AdLofterActivityLifecycleCallBacks();
        ContextHelper.getApplication().registerActivityLifecycleCallbacks(lifecycleCallBacks);
    }

}
