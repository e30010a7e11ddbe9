// Stand-in for the Octopus ad SDK: the SDK's start-up and its load timeout. Loads can fill once init got an app id.
package com.octopus.ad;

import android.content.Context;

public class Octopus {
    private static String appId;
    private static int timeout;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInited() {
        return appId != null && !appId.isEmpty();
    }

    public static void setTimeout(int millis) {
        timeout = millis;
    }

    static boolean canFill(String adId) {
        return isInited() && adId != null && !adId.isEmpty();
    }
}
