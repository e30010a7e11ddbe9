/*
 * Host activity for QQ and Sina login. It forwards every activity result to the QQ listener and to
 * the current Sina SsoHandler, both taken from the NEOauth singleton. NEOauth.createInstance must
 * have run before this activity is created.
 */
package com.netease.oauth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 实现了支持Fragment的SinaSsoHandler.authorizeCallBack(requestCode,
 * resultCode, data);方法
 */
public class OauthFragmentActivity extends FragmentActivity {

    private static final String TAG = OauthActivity.class.getSimpleName();

    private static IUiListener qqListener;
    private static SsoHandler sinaSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; NEOauth sets its QQ listener only in the constructor.
        qqListener = NEOauth.getInstance().getQQListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            OauthLog.debug(TAG, "3333");
        }

        // Looked up again on each result, because every Sina login replaces the handler.
        sinaSsoHandler = NEOauth.getInstance().getSinaSSOHandler();
        if (sinaSsoHandler != null) {
            OauthLog.debug(TAG, "2222");
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
