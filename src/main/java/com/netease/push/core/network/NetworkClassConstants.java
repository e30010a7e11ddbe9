package com.netease.push.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Read timeout by the kind of network the device is on: short on Wi-Fi, longer on a mobile
 * network.
 */
public class NetworkClassConstants {

    public static int getTimeoutMillis(Context context) {
        if (context == null) {
            return 15000;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 10000;
        }
        return 20000;
    }
}
