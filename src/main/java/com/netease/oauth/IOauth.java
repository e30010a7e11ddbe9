package com.netease.oauth;

import android.app.Activity;

/**
 * 第三方授权登录（launchType: 0 支付宝, 1 QQ, 3 新浪微博, 13 微信）
 */
public interface IOauth {

    void requestOauthLogin(int launchType, Activity launcher);

    void requestOauthLogin(int launchType, Activity launcher, String code);
}
