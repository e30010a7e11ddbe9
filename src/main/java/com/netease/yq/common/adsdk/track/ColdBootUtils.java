/*
 * Measures the time from cold-boot start to the first ad display and logs it once, because later
 * display calls are ignored.
 */
package com.netease.yq.common.adsdk.track;

import android.util.Log;

public class ColdBootUtils {
    private static boolean reported = false;
    private static long showDuration = 0;
    /**
     * Set when the class loads, so a duration is still measured even if markStart is never called.
     */
    private static long startTime = System.currentTimeMillis();

    /** Marks the start of the cold boot; YQAdSdk.init calls it. */
    public static void markStart() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 2广告展示
     */
    private static int state = 0;

    public static void logAdDisplayTime() {
        if (!reported) {
            showDuration = System.currentTimeMillis() - startTime;
            Log.d("ColdBootUtils", "广告展示：" + showDuration);
            state = 2;
            reported = true;
        }
    }

}
