package com.netease.loginapi;

/**
 * 第三方授权后换取帐号 token 所用的接口（结果存入 NEConfig）
 */
public class NELoginAPIFactory {

    private static URSdk instance;

    public static synchronized URSdk getInstance() {
        if (instance == null) {
            instance = URSdk.plain();
        }
        return instance;
    }
}
