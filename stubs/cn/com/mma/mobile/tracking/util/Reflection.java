// Stand-in for the MMA SDK's Reflection helper: the Google Play advertising id, which this build does not have ("").
package cn.com.mma.mobile.tracking.util;

import android.content.Context;

public class Reflection {

    public static String getPlayAdId(Context context) {
        return "";
    }
}
