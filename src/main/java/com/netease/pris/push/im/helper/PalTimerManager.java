/*
 * Lazily creates one shared instance bound to the application context, then forwards heartbeat
 * callback scheduling and cancellation to AndroidHeartBeatService. It fetches that service for the
 * stored context on every call.
 */
package com.netease.pris.push.im.helper;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.heartbeat.AndroidHeartBeatService;
import com.netease.pris.heartbeat.HeartbeatService;

public class PalTimerManager {

    private final Context context;

    private static PalTimerManager instance;

    /**
     * Returns null while ContextUtil has no context yet. Because instance then stays null, a later
     * call tries again. Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PalTimerManager getInstance() {
        if (instance == null) {
            Context appContext = ContextUtil.getContext();
            if (appContext != null) {
                instance = new PalTimerManager(appContext);
            }
        }
        return instance;
    }

    private PalTimerManager(Context context) {
        this.context = context;
    }

    public void scheduleCallback(HeartbeatService.Callback callback, long delay) {
        AndroidHeartBeatService.getInstance(context).schedule(callback, delay);
    }

    public void removeCallback(HeartbeatService.Callback callback) {
        AndroidHeartBeatService.getInstance(context).cancel(callback);
    }

}
