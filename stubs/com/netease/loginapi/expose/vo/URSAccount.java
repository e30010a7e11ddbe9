// Stand-in for the sign-in SDK's mobile-account login result.
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.Verifiable;

public class URSAccount implements Verifiable {

    private String mobileAccount;
    private String token;

    public String getMobileAccount() {
        return mobileAccount;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean vertify() {
        return token != null && token.length() > 0;
    }
}
