// Stand-in for the Kuaishou ad SDK: the SDK's start-up. It hands out its load manager once init got an app id.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static String appId;
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static boolean init(Context context, String id) {
        appId = id;
        return isStarted();
    }

    static boolean isStarted() {
        return appId != null && !appId.isEmpty();
    }

    public static KsLoadManager getLoadManager() {
        return isStarted() ? LOAD_MANAGER : null;
    }
}
