/*
 * Receives WeChat SDK callbacks for the URS login flow. It finds the WeChat authorizer registered
 * with URSOauth and lets it handle each incoming intent, with this activity as the event handler.
 * In onResp it either passes the auth code on for a token request or sends an error result. The
 * activity finishes after each response.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Wechat Handle
 */

public class WXAuthHandleActivity extends Activity implements IWXAPIEventHandler {

    private WXAuthorizer authorizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorizer = (WXAuthorizer) URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
        // Without an authorizer there is nowhere to deliver results, so the activity closes at
        // once.
        if (authorizer != null) {
            authorizer.handleIntent(getIntent(), this);
            Trace.p(getClass(), "onCreate:%s", getIntent());
        } else {
            Trace.p(getClass(), "onCreate:Null");
            this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent instead of the one that started the
        // activity.
        setIntent(intent);
        Trace.p(getClass(), "onNewIntent:%s", getIntent());
        authorizer.handleIntent(getIntent(), this);
        // Compares the whole flag set, so the activity finishes only when CLEAR_TOP is the sole
        // flag.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            this.finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Trace.p(getClass(), "onReq:%s", getIntent());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_OK means the response holds an auth code, which the authorizer exchanges for a
        // token. Every other code, such as a user cancel, becomes an error result carrying the
        // WeChat error code and message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String code = ((SendAuth.Resp)baseResp).code;
                authorizer.requestWXToken(code);
                Trace.p(getClass(), "OK:%s", code);
                break;
            default:
                authorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(baseResp.errCode,
                        baseResp.errStr)));
                Trace.p(getClass(), "onError[%s]:%s", baseResp.errCode, baseResp.errStr);
                break;
        }
        finish();
    }
}
