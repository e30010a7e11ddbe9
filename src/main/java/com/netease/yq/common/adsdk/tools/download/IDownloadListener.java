package com.netease.yq.common.adsdk.tools.download;

import retrofit2.Call;

/**
 * Told of one file download by DownloadUtil, on the downloading thread. Each service listens to
 * the events it needs, so all have empty defaults.
 */
public interface IDownloadListener {
    /** The request went out; cancelling the call stops the download. */
    default void onStart(Call call) {}

    /** The server's answer: its HTTP status. */
    default void onStateChanged(int stateCode) {}

    /** Progress in percent of the whole file. */
    default void onProgress(int progress) {}

    /**
     * Bytes written in this download (breakPoint) of total, the length the server sends; when the
     * server took the range (supportBreakPoint), both count from the offset asked for.
     */
    default void onProgress(boolean supportBreakPoint, long breakPoint, long total) {}

    /** The same counts for the whole file; isFirstTime on the first update. */
    default void onBytesUpdated(boolean isFirstTime, long fileTotalLength, long downloadedTotalLength) {}

    default void onFinish(String filePath) {}

    default void onFail(String error) {}
}
