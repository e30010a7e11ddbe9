package com.cydanex.mobidroid.autotrack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import java.util.WeakHashMap;

import com.netease.mobidroid.PluginAgent;

/**
 * Reports clicks without code in the app: on each shown activity, every clickable view gets an
 * accessibility delegate that hands its clicks to PluginAgent.onClick. Installed once per process.
 */
public class AutoTrackLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static AutoTrackLifecycleCallbacks instance;

    public static synchronized void install(Context context) {
        if (instance == null) {
            instance = new AutoTrackLifecycleCallbacks();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
    }

    private static final View.AccessibilityDelegate CLICK_DELEGATE = new View.AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            super.sendAccessibilityEvent(host, eventType);
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                PluginAgent.onClick(host);
            }
        }
    };

    private static void attach(View view) {
        if (view.isClickable()) {
            view.setAccessibilityDelegate(CLICK_DELEGATE);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private final WeakHashMap<View, Boolean> watchedRoots = new WeakHashMap<View, Boolean>();

    @Override
    public void onActivityResumed(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        attach(root);
        if (watchedRoots.put(root, Boolean.TRUE) != null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                attach(root);
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
