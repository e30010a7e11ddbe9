package com.netease.oauth;

import android.content.Intent;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.vo.PWXToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 微信授权：授权码换 access token，再换帐号 token
 */
public class WXAuthorizer {

    private final IWXAPI api;
    private AuthResult result;

    public WXAuthorizer(IWXAPI api) {
        this.api = api;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api != null) {
            api.handleIntent(intent, handler);
        }
    }

    public void requestWXToken(String code) {
        URSHttp.async(new AsyncHttpComms.AsyncCommsCallback<WechatAccessToken>() {
            @Override
            public void onSuccess(WechatAccessToken token, URSHttp.AsyncCommsBuilder builder, int seqno, Object userData) {
                WechatAccessTokenKeeper.writeAccessToken(NEOauth.getInstance().getApplicationContext(), token);
                NELoginAPIFactory.getInstance().requestExchangeMobToken(13, token.accessToken, token.openId);
                sendResult(AuthResult.ofSuccess(token));
            }

            @Override
            public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int seqno, Object userData) {
                sendResult(AuthResult.ofError(e));
            }
        }).clearConditions().setResponseReader(new TokenResponseReader()).wantString()
                .request(HttpMethod.POST, "https://api.weixin.qq.com/sns/oauth2/access_token",
                        new PWXToken(code, OauthConfig.WECHAT_APP_ID, OauthConfig.WECHAT_APP_SECRET));
    }

    public void sendResult(AuthResult result) {
        this.result = result;
        Trace.p(getClass(), "result:%s", result);
    }

    public AuthResult getResult() {
        return result;
    }

    /**
     * 微信的应答：出错时含 errcode/errmsg，否则含 access_token、openid、refresh_token、expires_in
     */
    public static class TokenResponseReader implements ResponseReader {

        @Override
        public Object findBizError(HttpResponse resp) throws URSException {
            return null;
        }

        @Override
        public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse resp) throws URSException {
            try {
                JSONObject json = new JSONObject(resp.getResponseAsString("utf-8"));
                if (json.has("errcode") && json.optInt("errcode") != 0) {
                    throw URSException.ofBisuness(json.optInt("errcode"), json.optString("errmsg"));
                }
                return new WechatAccessToken(json.optString("access_token"), json.optString("openid"),
                        json.optString("refresh_token"), json.optLong("expires_in"));
            } catch (IOException e) {
                throw URSException.from(e);
            } catch (JSONException e) {
                throw URSException.ofIO(1023, "解析返回数据失败");
            }
        }
    }
}
