// Stand-in for the Meizu pay SDK's orientation holder.
package com.meizu.flyme.indpay.process.base.util;

import android.content.pm.ActivityInfo;

public class ScreenOrientation {

    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static void set(int value) {
        orientation = value;
    }

    public static boolean isLandscape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
