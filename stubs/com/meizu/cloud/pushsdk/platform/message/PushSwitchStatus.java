// Stand-in for the Flyme push SDK's push switch result.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {

    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
