/*
 * Receives the WeChat SDK's result intents through the app's shared API object and reports payment
 * results to the app. Each pay response is posted on the default EventBus as a WXPayResult
 * carrying its error code. The activity finishes after every response, and also when handling the
 * intent throws.
 */
package com.netease.pris.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import com.netease.pris.activity.view.event.WXPayResult;
import com.netease.pris.app.PrisApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PrisApp.getInstance().getWxApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Stores the new intent so that later getIntent calls return it and not the one that
            // launched the activity.
            setIntent(intent);
            PrisApp.getInstance().getWxApi().handleIntent(intent, this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayResult result = new WXPayResult(resp.errCode);
            EventBus.getDefault().post(result);
        }
        // The activity finishes for every response type, including those that are not payment
        // results.
        finish();
    }
}
