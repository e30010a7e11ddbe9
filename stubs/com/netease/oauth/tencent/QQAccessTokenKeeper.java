// Stand-in for the sign-in SDK's store of the QQ token (private preferences).
package com.netease.oauth.tencent;

import android.content.Context;

public class QQAccessTokenKeeper {

    public static void writeAccessToken(Context context, QQOauthAccessToken token) {
        context.getSharedPreferences("oauth_qq", Context.MODE_PRIVATE).edit()
                .putString("access_token", token.accessToken)
                .putString("openid", token.openId)
                .putLong("expires_time", token.expiresTime)
                .apply();
    }
}
