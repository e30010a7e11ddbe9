// Stand-in for the sign-in SDK's list of its calls (the code is the request's "from").
package com.netease.loginapi.expose;

public enum URSAPI {
    UNKNOWN, MAIL_LOGIN, MOBILE_LOGIN, VERTIFY_SMS_CODE, EXCHANGE_TOKEN;

    public int code() {
        return ordinal();
    }

    public static URSAPI from(int code) {
        return code > 0 && code < values().length ? values()[code] : UNKNOWN;
    }
}
