// Stand-in for the Beizi ad SDK: the SDK's start-up. Loads can fill once init got an app id.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInited() {
        return appId != null && !appId.isEmpty();
    }

    static boolean canFill(String adUnitId) {
        return isInited() && adUnitId != null && !adUnitId.isEmpty();
    }
}
