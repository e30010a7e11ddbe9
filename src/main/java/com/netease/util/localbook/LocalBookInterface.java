package com.netease.util.localbook;

import com.netease.pris.atom.data.Subscribe;

/** The outcome of importing one local book file. */
public interface LocalBookInterface {
    /** errorInfo is "fileKey,path". */
    void onUploadError(int code, String errorInfo);

    void onUploadSuccess(String message, Subscribe subscribe);
}
