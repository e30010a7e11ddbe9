// Stand-in for the ByteDance CSJ (Pangle) ad SDK: the SDK's start-up. It is ready once init got an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static String appId;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static boolean init(Context context, String id) {
        appId = id;
        return isInitSuccess();
    }

    public static boolean isInitSuccess() {
        return appId != null && !appId.isEmpty();
    }

    public static String getAppId() {
        return appId;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
