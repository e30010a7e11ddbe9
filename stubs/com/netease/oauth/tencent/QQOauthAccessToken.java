// Stand-in for the sign-in SDK's QQ access token, read from QQ's login answer (a JSONObject with
// access_token, openid, expires_in seconds).
package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.JSONObject;

public class QQOauthAccessToken {

    public String accessToken;
    public String openId;
    public long expiresTime;

    public static QQOauthAccessToken parseResponse(Object response) {
        QQOauthAccessToken t = new QQOauthAccessToken();
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            t.accessToken = json.optString("access_token");
            t.openId = json.optString("openid");
            t.expiresTime = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
        }
        return t;
    }

    public boolean isAccessTokenValid() {
        return !TextUtils.isEmpty(accessToken) && expiresTime > System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "QQOauthAccessToken[" + openId + "]";
    }
}
