/*
 * Adapts an Activity to the Target interface: each method forwards straight to the wrapped
 * activity, so intents start from that activity and results come back to its onActivityResult.
 */
package com.netease.permission.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppActivityTarget implements Target {
    private Activity activity;

    public AppActivityTarget(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
