// Stand-in for the Baidu mobile ad SDK: the SDK's start-up. Loads can fill once init got an app id.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private static String appsid;

    public static boolean init(Context context, String id) {
        appsid = id;
        return isInited();
    }

    static boolean isInited() {
        return appsid != null && !appsid.isEmpty();
    }

    static boolean canFill(String adPlaceId) {
        return isInited() && adPlaceId != null && !adPlaceId.isEmpty();
    }
}
