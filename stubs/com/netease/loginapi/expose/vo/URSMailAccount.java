// Stand-in for the sign-in SDK's mail-account login result.
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.Verifiable;

public class URSMailAccount implements Verifiable {

    private String username;
    private String token;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean vertify() {
        return token != null && token.length() > 0;
    }
}
