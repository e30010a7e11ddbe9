// Stand-in for the NOS upload SDK: a running upload that can be canceled.
package com.netease.cloud.nos.android.core;

import java.util.concurrent.Future;

public class UploadTaskExecutor {
    private final Future<?> future;

    UploadTaskExecutor(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(true);
    }
}
