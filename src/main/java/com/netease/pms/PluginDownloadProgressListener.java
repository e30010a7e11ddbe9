package com.netease.pms;

/**
 * Download progress of a plugin install, in percent, on the main thread.
 */
public interface PluginDownloadProgressListener {

    void onProgress(int progress);
}
