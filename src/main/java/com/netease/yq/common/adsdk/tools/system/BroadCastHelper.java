package com.netease.yq.common.adsdk.tools.system;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.yq.common.adsdk.tools.ContextHelper;

/**
 * Sends the SDK's broadcasts (a reward ad closed or paid out, an interstitial shown or closed)
 * within the app.
 */
public class BroadCastHelper {
    private static final BroadCastHelper INSTANCE = new BroadCastHelper();

    public static BroadCastHelper getInstance() {
        return INSTANCE;
    }

    private LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(ContextHelper.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }
}
