package com.netease.pris.activity;

import com.netease.pris.offline.OfflineListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the offline download service's status changes to the screens that listen while a download
 * runs (PRISActivityOffline), then to DownloadManager for the settings and list screens.
 */
public class OfflineStatusMonitor {
    private static OfflineStatusMonitor instance;

    private final List<OfflineListener> listeners = new ArrayList<OfflineListener>();

    private boolean scheduleChanged;

    public static synchronized OfflineStatusMonitor getInstance() {
        if (instance == null) {
            instance = new OfflineStatusMonitor();
        }
        return instance;
    }

    public synchronized void addListener(OfflineListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(OfflineListener listener) {
        listeners.remove(listener);
    }

    public void onStatusChanged(int type, Object object) {
        List<OfflineListener> copy;
        synchronized (this) {
            copy = new ArrayList<OfflineListener>(listeners);
        }
        for (OfflineListener listener : copy) {
            listener.onStatusChanged(type, object);
        }
        DownloadManager.getInstance().onStatusChanged(type, object);
    }

    /**
     * Set when the auto-download alarm was armed again.
     */
    public void setScheduleChanged(boolean changed) {
        scheduleChanged = changed;
    }
}
