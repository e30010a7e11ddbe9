package com.netease.pris.offline;

/**
 * Hears the offline download's status: a status code and its data (a message or an item). The
 * answer is the listener's own status, 0 when it has none.
 */
public interface OfflineListener {
    int onStatusChanged(int type, Object object);
}
