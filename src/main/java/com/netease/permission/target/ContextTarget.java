/*
 * Adapts any Context to the Target interface by forwarding each call to it.
 */
package com.netease.permission.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextTarget implements Target {
    private Context context;

    public ContextTarget(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only an Activity can deliver a result, so any other context falls back to a plain start
        // and the requestCode is dropped; no result will arrive for that request.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
