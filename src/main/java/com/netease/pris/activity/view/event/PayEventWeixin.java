package com.netease.pris.activity.view.event;

/**
 * Event-bus event: the answer of a WeChat payment, with WeChat's error code (0 is success),
 * passed on to the pay page's script.
 */
public class PayEventWeixin {

    private final int code;

    public PayEventWeixin(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
