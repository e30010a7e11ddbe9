package com.netease.pris.offline;

/**
 * Hears the progress of a long task (upload, font or catalogue download, sync): a notification
 * type or code and its data. The answer is the listener's own status, 0 when it has none.
 */
public interface ProcessListener {
    int onProcess(int type, Object data);
}
