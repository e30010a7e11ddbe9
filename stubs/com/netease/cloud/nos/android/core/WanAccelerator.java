// Stand-in for the NOS upload SDK: the NOS storage service can't be reached from here, so an upload
// whose parameters are valid ends in the failure callback (http code 0) on a worker thread.
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WanAccelerator {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // upload file to the object's bucket and key
    public static UploadTaskExecutor a(Context context, final File file, final Object fileParam, final String uploadContext,
                                       WanNOSObject object, final Callback callback) throws InvalidParameterException {
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("file not found: " + file);
        }
        if (TextUtils.isEmpty(object.bucket) || TextUtils.isEmpty(object.key) || TextUtils.isEmpty(object.token)) {
            throw new InvalidParameterException("bucket, key and token are required");
        }
        return new UploadTaskExecutor(executor.submit(new Runnable() {
            @Override
            public void run() {
                callback.b(new CallRet(fileParam, uploadContext, 0, null, null, "NOS service not available"));
            }
        }));
    }
}
