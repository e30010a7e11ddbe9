// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): its error log.
package com.netease.android.extension.util;

import android.util.Log;

public class ELog {
    public static void e(String msg, Throwable e) {
        Log.e("ELog", msg, e);
    }
}
