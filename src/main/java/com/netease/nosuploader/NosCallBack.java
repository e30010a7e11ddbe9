/*
 * Reports an upload's outcome: an error message or the uploaded file's URL.
 */
package com.netease.nosuploader;

public interface NosCallBack {

    void onFailure(String msg);

    void onSuccess(String url);
}
