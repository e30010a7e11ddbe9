// Stand-in for the Sina Weibo SDK's single sign-on: there is no Weibo client here, so authorize
// reports a failure; a result handed to authorizeCallBack (an intent whose extras hold
// access_token, uid, expires_in) reaches the listener as the client's answer would.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private static final String NO_CLIENT = "Weibo client not installed";

    private WbAuthListener wbListener;
    private WeiboAuthListener weiboListener;

    public SsoHandler(Activity activity) {
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WbAuthListener listener) {
        wbListener = listener;
        listener.onFailure(new WbConnectErrorMessage("-1", NO_CLIENT));
    }

    public void authorize(WeiboAuthListener listener) {
        weiboListener = listener;
        listener.onWeiboException(new WeiboException(NO_CLIENT));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Bundle values = data == null ? null : data.getExtras();
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        if (wbListener != null) {
            if (resultCode == Activity.RESULT_OK && token != null) {
                wbListener.onSuccess(token);
            } else {
                wbListener.cancel();
            }
        }
        if (weiboListener != null) {
            if (resultCode == Activity.RESULT_OK && token != null) {
                weiboListener.onComplete(values);
            } else {
                weiboListener.onCancel();
            }
        }
    }
}
