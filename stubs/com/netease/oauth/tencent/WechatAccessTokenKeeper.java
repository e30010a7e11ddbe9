// Stand-in for the sign-in SDK's store of the WeChat token (private preferences).
package com.netease.oauth.tencent;

import android.content.Context;

public class WechatAccessTokenKeeper {

    public static void writeAccessToken(Context context, WechatAccessToken token) {
        context.getSharedPreferences("oauth_wechat", Context.MODE_PRIVATE).edit()
                .putString("access_token", token.accessToken)
                .putString("openid", token.openId)
                .putString("refresh_token", token.refreshToken)
                .putLong("expires_in", token.expiresIn)
                .apply();
    }
}
