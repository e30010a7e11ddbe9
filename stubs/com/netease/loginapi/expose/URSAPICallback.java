// Stand-in for the sign-in SDK's result callback.
package com.netease.loginapi.expose;

public interface URSAPICallback {

    void onSuccess(URSAPI api, Object result, Object originResult);

    void onError(URSAPI api, int localCode, int error, String defaultMessage, Object errorResult, Object originResult);
}
