/* Stand-in for the statistics SDK's float window (outside code, not served), which shows the tracked events over the
   app so that a tester can check them: here the window is a state that show and close switch, written to the log. */
package com.netease.fw;

import android.util.Log;

public class FloatWindowSDK {

    private static boolean shown;

    public static void show() {
        shown = true;
        Log.i("FloatWindowSDK", "float window shown");
    }

    public static void close() {
        if (shown) {
            shown = false;
            Log.i("FloatWindowSDK", "float window closed");
        }
    }
}
