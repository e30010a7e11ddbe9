// Stand-in for the sign-in SDK's WeChat token request parameters (field name = parameter name).
package com.netease.oauth.expose.vo;

import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

public class PWXToken implements Parameterizable {

    private final String appid;
    private final String secret;
    private final String code;
    private final String grant_type = "authorization_code";

    public PWXToken(String code, String appid, String secret) {
        this.code = code;
        this.appid = appid;
        this.secret = secret;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
