package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.urs.android.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号登录接口：请求经 URSHttp 发往 NEConfig 的主机，结果交给 URSAPICallback，
 * 成功时把用户名与 token 存入 NEConfig。
 */
public class URSdk {

    private final URSAPICallback callback;

    private URSdk(URSAPICallback callback) {
        this.callback = callback;
    }

    public static Context getContext() {
        return SdkEnvironment.getInstance().getContext();
    }

    public static <T extends Context & URSAPICallback> Customizer customize(T host) {
        return new Customizer(host, host);
    }

    /** Without a callback: results are only stored (third-party token exchange). */
    static URSdk plain() {
        return new URSdk(null);
    }

    public static class Customizer {
        private final Context context;
        private final URSAPICallback callback;

        Customizer(Context context, URSAPICallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public URSdk build() {
            SdkEnvironment.getInstance().setContext(context);
            return new URSdk(callback);
        }
    }

    /**
     * 邮箱或手机号登录：成功得到 URSMailAccount（邮箱）或 URSAccount（手机）
     */
    public void requestURSLogin(String userName, String password, LoginOptions options) {
        boolean mobile = options != null && options.accountType == LoginOptions.AccountType.MOBILE;
        List<NameValuePair> params = baseParams();
        params.add(new NameValuePair("username", userName));
        params.add(new NameValuePair("password", password));
        request(mobile ? URSAPI.MOBILE_LOGIN : URSAPI.MAIL_LOGIN, mobile ? "/api/login/mobile" : "/api/login/mail",
                params, mobile ? URSAccount.class : URSMailAccount.class, userName);
    }

    /**
     * 第三方授权的 token 换取帐号 token（target: 1 QQ, 3 新浪微博, 13 微信）
     */
    public void requestExchangeMobToken(int target, String accessToken, String openId) {
        List<NameValuePair> params = baseParams();
        params.add(new NameValuePair("target", String.valueOf(target)));
        params.add(new NameValuePair("token", accessToken));
        params.add(new NameValuePair("openid", openId));
        request(URSAPI.EXCHANGE_TOKEN, "/api/oauth/exchange", params, URSMailAccount.class, accessToken);
    }

    /**
     * 支付宝授权码换取帐号 token（target 0）
     */
    public void requestExAlipayForMobToken(int target, String authCode) {
        List<NameValuePair> params = baseParams();
        params.add(new NameValuePair("target", String.valueOf(target)));
        params.add(new NameValuePair("code", authCode));
        request(URSAPI.EXCHANGE_TOKEN, "/api/oauth/exchange", params, URSMailAccount.class, authCode);
    }

    private static List<NameValuePair> baseParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", NEConfig.getId()));
        params.add(new NameValuePair("product", NEConfig.getProduct()));
        return params;
    }

    private void request(final URSAPI api, String path, List<NameValuePair> params, Class<?> want, final Object input) {
        URSHttp.async(new AsyncHttpComms.AsyncCommsCallback<Object>() {
            @Override
            public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int tag, Object arg) {
                if (result instanceof URSMailAccount) {
                    URSMailAccount account = (URSMailAccount) result;
                    NEConfig.setUserName(account.getUsername());
                    NEConfig.setToken(account.getToken());
                    NEConfig.setAccountType(LoginOptions.AccountType.EMAIL);
                } else if (result instanceof URSAccount) {
                    URSAccount account = (URSAccount) result;
                    NEConfig.setMobile(account.getMobileAccount());
                    NEConfig.setToken(account.getToken());
                    NEConfig.setAccountType(LoginOptions.AccountType.MOBILE);
                }
                if (callback != null) {
                    callback.onSuccess(api, result, input);
                }
            }

            @Override
            public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int tag, Object arg) {
                if (callback != null) {
                    callback.onError(api, e.getType(), e.getCode(), e.getMessage(), e.getTag(), input);
                }
            }
        }).setFrom(api.code()).want(want).post(path, params);
    }
}
