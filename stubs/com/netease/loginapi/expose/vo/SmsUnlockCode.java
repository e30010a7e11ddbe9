// Stand-in for the sign-in SDK's "send this text to unlock" reply (error 411).
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {

    private String unlockCode;
    private String number;

    public String getUnlockCode() {
        return unlockCode;
    }

    public String getNumber() {
        return number;
    }
}
