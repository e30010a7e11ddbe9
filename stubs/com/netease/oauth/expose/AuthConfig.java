// Stand-in for the sign-in SDK's third-party auth settings: the channels.
package com.netease.oauth.expose;

public class AuthConfig {

    public enum AuthChannel {
        QQ, WEIBO, WEIXIN, ALIPAY
    }
}
