/*
 * Records one wake-up event with DATracker on a background thread. The tracker is configured from
 * WakeUpConfig's key, channel and version. The user is then bound and the tracker resumed. After a
 * five-second wait, an event named by the wake-up source is tracked and uploaded. After a second
 * wait, the tracker is closed.
 */
package com.netease.pris.wakeup;

import android.content.Context;

import com.netease.mobidroid.DATracker;

import java.util.HashMap;
import java.util.Map;

public class WakeUpUtil {

    /**
     * Returns at once and starts a new thread on every call, so two quick wake-ups run two
     * tracking sequences side by side.
     */
    public static void startTracking(final Context context, final String from) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WakeUpConfig.logActive(context, from);
                try {
                    String appKey = WakeUpConfig.getAppKey(context);
                    String channel = WakeUpConfig.getChannel(context);
                    String version = WakeUpConfig.getVersion(context);
                    Context appContext = context.getApplicationContext();
                    DATracker.enableTracker(appContext, appKey, version, channel, true, false);
                    DATracker tracker = DATracker.getInstance();
                    WakeUpConfig.bindUser(context, tracker);
                    tracker.resume();
                    // Both sleeps block only this worker thread, not the receiver or service that
                    // called startTracking.
                    Thread.sleep(5000);
                    WakeUpConfig.prepareActive(appContext, from);

                    Map<String, String> activeInfo = new HashMap<String, String>();
                    activeInfo.put("name", from);
                    activeInfo.put("vip", WakeUpConfig.getVipFlag(appContext));
                    // The source string is used both as the event label and as the "name" entry in
                    // the attributes.
                    tracker.trackEvent("z-9999", "pm_assistance", from, activeInfo);
                    tracker.upload();

                    Thread.sleep(5000);
                    tracker.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
