package com.netease.oauth;

import com.netease.loginapi.expose.URSException;

/**
 * 一次授权的结果：成功时为取得的 token，失败时为错误
 */
public class AuthResult {

    public final Object token;
    public final URSException error;

    private AuthResult(Object token, URSException error) {
        this.token = token;
        this.error = error;
    }

    public static AuthResult ofSuccess(Object token) {
        return new AuthResult(token, null);
    }

    public static AuthResult ofError(URSException error) {
        return new AuthResult(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        return isSuccess() ? "AuthResult[" + token + "]" : "AuthResult[" + error + "]";
    }
}
