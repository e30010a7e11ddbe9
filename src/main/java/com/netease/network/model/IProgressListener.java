package com.netease.network.model;

/** Bytes done of the total (-1 when the length is unknown), and whether the stream ended. */
public interface IProgressListener {
    void onProgress(long bytes, long totalBytes, boolean isFinish);
}
