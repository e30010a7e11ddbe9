// Stand-in for the HMS agent's token request callback.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {

    void onResult(int rtnCode);
}
