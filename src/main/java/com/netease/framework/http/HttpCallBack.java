package com.netease.framework.http;

import java.util.Vector;

/**
 * Hears the end of requests run by the HttpEngine: a request, or the group of silent requests
 * of one URL, with the response code and data.
 */
public interface HttpCallBack {
    void onRequestSucceeded(THttpRequest request, int code, Object resp);

    void onRequestFailed(THttpRequest request, int code, Object resp);

    void onRequestSucceeded(Vector<THttpRequest> requests, int code, Object resp);

    void onRequestFailed(Vector<THttpRequest> requests, int code, Object resp);
}
