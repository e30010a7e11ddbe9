// Stand-in for the HMS account SDK's signed-in account (token and open id).
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {

    private final String accessToken;
    private final String openId;

    public SignInHuaweiId(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
