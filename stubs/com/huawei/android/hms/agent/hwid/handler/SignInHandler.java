// Stand-in for the HMS agent's account sign-in callback.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {

    void onResult(int rst, SignInHuaweiId result);
}
