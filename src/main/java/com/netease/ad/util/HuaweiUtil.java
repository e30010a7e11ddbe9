package com.netease.ad.util;

import android.content.Context;

/**
 * The versions of Huawei's app gallery and HMS core, sent with ad requests on EMUI devices.
 */
public class HuaweiUtil {

    private static int hwAgVersionCode;
    private static int hmsCoreVersionCode;

    public static void initHuaweiVersion(Context context) {
        hwAgVersionCode = versionCode(context, "com.huawei.appmarket");
        hmsCoreVersionCode = versionCode(context, "com.huawei.hwid");
    }

    private static int versionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception notInstalled) {
            return 0;
        }
    }

    public static int getHwAgVersionCode() {
        return hwAgVersionCode;
    }

    public static int getHmsCoreVersionCode() {
        return hmsCoreVersionCode;
    }
}
