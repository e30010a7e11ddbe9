package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by OfflineDownloadMgrActivity only while auto download is on: after a reboot it arms
 * the daily auto-download alarm again.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PRISServiceOfflineDownload.scheduleAutoDownload(context);
        }
    }
}
