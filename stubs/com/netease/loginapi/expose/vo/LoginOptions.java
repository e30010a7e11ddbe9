// Stand-in for the sign-in SDK's login options (the account type).
package com.netease.loginapi.expose.vo;

public class LoginOptions {

    public enum AccountType {
        UNKNOWN(0), EMAIL(1), MOBILE(2);

        public final int code;

        AccountType(int code) {
            this.code = code;
        }

        public static AccountType from(int code) {
            for (AccountType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    public final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
