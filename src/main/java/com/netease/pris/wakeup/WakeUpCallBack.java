/*
 * Runs on the IntentService worker thread and passes the intent's "fromPackage" extra to
 * WakeUpUtil.startTracking as the wake-up source.
 */
package com.netease.pris.wakeup;

import android.app.IntentService;
import android.content.Intent;

public class WakeUpCallBack extends IntentService {

    public WakeUpCallBack() {
        super("pris");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String fromPackage = workIntent.getStringExtra("fromPackage");
        WakeUpUtil.startTracking(getApplication(), fromPackage);
    }

}
