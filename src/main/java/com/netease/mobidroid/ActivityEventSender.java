package com.netease.mobidroid;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Brings the visual editor's changes to the shown activity: it is built again, so that its views
 * read the new variable values (or, after clearDebug, the values without the debug ones).
 */
public class ActivityEventSender {

    public static void send(Activity activity, JSONObject version) {
        rebuild(activity);
    }

    public static void sendVarChange(Activity activity, JSONObject payload) {
        rebuild(activity);
    }

    public static void clearDebug(Activity activity) {
        rebuild(activity);
    }

    private static void rebuild(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        });
    }
}
