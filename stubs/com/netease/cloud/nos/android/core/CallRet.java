// Stand-in for the NOS upload SDK: the outcome of an upload.
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final Object fileParam;
    private final String uploadContext;
    private final int httpCode;
    private final String requestId;
    private final String callbackRetMsg;
    private final String response;

    CallRet(Object fileParam, String uploadContext, int httpCode, String requestId, String callbackRetMsg, String response) {
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.httpCode = httpCode;
        this.requestId = requestId;
        this.callbackRetMsg = callbackRetMsg;
        this.response = response;
    }

    // file param
    public Object a() {
        return fileParam;
    }

    // upload context
    public String b() {
        return uploadContext;
    }

    // http code
    public int c() {
        return httpCode;
    }

    // request id
    public String d() {
        return requestId;
    }

    // callback message
    public String e() {
        return callbackRetMsg;
    }

    // response
    public String f() {
        return response;
    }
}
