package com.netease.pris.activity.view.event;

/**
 * The WeChat payment answer as the WeChat entry activity posts it; subscribers of
 * {@link PayEventWeixin} receive it.
 */
public class WXPayResult extends PayEventWeixin {

    public WXPayResult(int errCode) {
        super(errCode);
    }
}
