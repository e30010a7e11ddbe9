// Stand-in for the Flyme push SDK's unregister result.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {

    public UnRegisterStatus(String code, String message) {
        super(code, message);
    }

    public boolean isUnRegisterSuccess() {
        return "200".equals(getCode());
    }
}
