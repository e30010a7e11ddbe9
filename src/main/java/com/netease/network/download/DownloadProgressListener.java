package com.netease.network.download;

import com.netease.network.model.IProgressListener;

/**
 * 下载进度回调
 */

public class DownloadProgressListener implements IProgressListener {
    private final IProgressListener listener;
    private final long offset;

    public DownloadProgressListener(long offset,IProgressListener listener){
        this.offset=offset;
        this.listener=listener;
    }
    @Override
    public void onProgress(long bytes, long totalBytes, boolean isFinish) {
        // Both values move by the same offset unless the total is unknown (negative), e.g. offset 4000,
        // bytes 1000, total 6000 reports 5000 of 10000.
        listener.onProgress(offset+bytes,totalBytes<0?totalBytes:offset+totalBytes,isFinish);
    }
}
