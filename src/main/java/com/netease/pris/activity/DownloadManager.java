package com.netease.pris.activity;

import com.netease.pris.offline.OfflineListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline download events for the offline list and settings screens. Status 1 means downloading;
 * any other status ends the download, and 7 is a finished download.
 */
public class DownloadManager {
    public interface DownloadListener {
        void onFinished(boolean isSuccess);
    }

    private static DownloadManager instance;

    private final List<OfflineListener> offlineListeners = new ArrayList<OfflineListener>();

    private final List<DownloadListener> downloadListeners = new ArrayList<DownloadListener>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(OfflineListener listener) {
        offlineListeners.add(listener);
    }

    public synchronized void removeListener(OfflineListener listener) {
        offlineListeners.remove(listener);
    }

    public synchronized void addListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    public synchronized void removeListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    void onStatusChanged(int type, Object object) {
        List<OfflineListener> offline;
        List<DownloadListener> download;
        synchronized (this) {
            offline = new ArrayList<OfflineListener>(offlineListeners);
            download = new ArrayList<DownloadListener>(downloadListeners);
        }
        for (OfflineListener listener : offline) {
            listener.onStatusChanged(type, object);
        }
        if (type != 1) {
            for (DownloadListener listener : download) {
                listener.onFinished(type == 7);
            }
        }
    }
}
