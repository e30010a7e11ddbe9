package com.netease.oauth;

import android.text.TextUtils;

/**
 * 各第三方平台的授权参数，由 NEOauth 解析配置后填入
 */
public class OauthConfig {

    public static String QQ_APP_ID;
    public static String QQ_APP_SECRET;
    public static String QQ_SCOPE;

    public static String SINA_APP_ID;
    public static String SINA_APP_SECRET;
    public static String SINA_SCOPE;
    public static String SINA_REDIRECT_URL;

    public static String WECHAT_APP_ID;
    public static String WECHAT_APP_SECRET;
    public static String WECHAT_SCOPE;

    public static String ALIPAY_APP_ID;
    public static String ALIPAY_APP_SECRET;
    public static String ALIPAY_PID;
    public static String ALIPAY_TARGET_ID;
    public static String ALIPAY_SCOPE;

    public static boolean isQQEnabled() {
        return !TextUtils.isEmpty(QQ_APP_ID);
    }

    public static boolean isSinaEnabled() {
        return !TextUtils.isEmpty(SINA_APP_ID);
    }

    public static boolean isWechatEnabled() {
        return !TextUtils.isEmpty(WECHAT_APP_ID);
    }
}
