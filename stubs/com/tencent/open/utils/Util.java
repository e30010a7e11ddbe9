/* Stand-in for the QQ open SDK (outside code, not served): only what the app calls. */
package com.tencent.open.utils;

import android.content.Context;

public class Util {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
