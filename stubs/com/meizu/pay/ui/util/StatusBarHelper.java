// Stand-in for the Meizu pay UI's window helper: applies the requested orientation.
package com.meizu.pay.ui.util;

import android.app.Activity;

public class StatusBarHelper {

    public static void applyOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
