// Stand-in for the sign-in SDK's pre-request task (run before a request, result handed to it).
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

public interface PreTask {

    URSAPI getAPI();

    Object execute() throws Exception;
}
