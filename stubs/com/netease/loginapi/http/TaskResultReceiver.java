// Stand-in for the sign-in SDK's receiver of pre-task results (a request parameter object).
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

public interface TaskResultReceiver {

    void applyTaskResult(URSAPI api, Object result);
}
