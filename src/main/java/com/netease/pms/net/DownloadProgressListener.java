package com.netease.pms.net;

/**
 * Progress of a FileDownloadTask, in percent, on the download thread.
 */
public interface DownloadProgressListener {

    void onProgress(int downloadedPercent);
}
