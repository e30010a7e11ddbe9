// Stand-in for the Meishu ad SDK: the SDK's start-up. Loads can fill once init got an app id.
package com.meishu.sdk.core;

import android.content.Context;

public class MeishuAdConfig {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInited() {
        return appId != null && !appId.isEmpty();
    }

    public static boolean canFill(String pid) {
        return isInited() && pid != null && !pid.isEmpty();
    }
}
