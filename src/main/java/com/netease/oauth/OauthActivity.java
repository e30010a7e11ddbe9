package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

/**
 * 授权页（不含 Fragment 的版本）：把授权结果交给 QQ 与新浪微博的处理者
 */
public class OauthActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NEOauth oauth = NEOauth.getInstance();
        if (oauth == null) {
            return;
        }
        if (oauth.getQQListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, oauth.getQQListener());
        }
        SsoHandler sinaSsoHandler = oauth.getSinaSSOHandler();
        if (sinaSsoHandler != null) {
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
