// Stand-in for the NOS upload SDK: the callbacks of an upload.
package com.netease.cloud.nos.android.core;

public interface Callback {
    // success
    void a(CallRet ret);

    // failure
    void b(CallRet ret);

    // canceled
    void c(CallRet ret);

    // progress: param, current, total
    void a(Object fileParam, long current, long total);

    // upload context created: param, old context, new context
    void a(Object fileParam, String oldUploadContext, String newUploadContext);
}
