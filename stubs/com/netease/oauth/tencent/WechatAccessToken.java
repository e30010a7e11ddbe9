// Stand-in for the sign-in SDK's WeChat access token.
package com.netease.oauth.tencent;

public class WechatAccessToken {

    public String accessToken;
    public String openId;
    public String refreshToken;
    public long expiresIn;

    public WechatAccessToken(String accessToken, String openId, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    @Override
    public String toString() {
        return "WechatAccessToken[" + openId + "]";
    }
}
