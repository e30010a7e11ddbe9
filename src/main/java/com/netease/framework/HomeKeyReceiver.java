package com.netease.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: the system sends it with the reason "homekey" when
 * the home key is pressed and "recentapps" when the recent-apps list opens.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    public interface OnHomeKeyListener {
        void onHomePressed();

        void onRecentPressed();
    }

    private final OnHomeKeyListener listener;

    public HomeKeyReceiver(OnHomeKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason)) {
            listener.onHomePressed();
        } else if ("recentapps".equals(reason)) {
            listener.onRecentPressed();
        }
    }
}
