/*
 * Subclasses the Yixin SDK's base broadcast receiver: a() supplies the fixed app key string, and
 * a(YXMessageProtocol) runs the base handling, then passes the application context and that key to
 * YXAPIFactory.a and calls a() on the result.
 */
package com.netease.pris.yxapi;

import com.netease.pris.app.PrisAppLike;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

    /**
     * 获取易信API Key接口。
     * 
     * @return ID
     */
    @Override
    protected String a() {
        return "YOUR_YIXIN_APP_ID";

    }

    @Override
    protected void a(YXMessageProtocol yxMessageProtocol) {
        super.a(yxMessageProtocol);

        // 向易信注册API Key

        YXAPIFactory.a(PrisAppLike.getApp().getApplicationContext(), a()).a();
    }
}
