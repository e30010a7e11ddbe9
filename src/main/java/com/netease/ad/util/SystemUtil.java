package com.netease.ad.util;

import android.content.Context;
import android.os.Build;

/**
 * The ROM and the vendor app store, for the ad request.
 */
public class SystemUtil {

    private static final String[] APP_STORES = {"com.huawei.appmarket", "com.xiaomi.market",
            "com.oppo.market", "com.heytap.market", "com.bbk.appstore"};

    /**
     * The version code of the first vendor app store installed, or 0.
     */
    public static int getAppStoreVersion(Context context) {
        for (String store : APP_STORES) {
            try {
                return context.getPackageManager().getPackageInfo(store, 0).versionCode;
            } catch (Exception notInstalled) {
                // try the next store
            }
        }
        return 0;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
