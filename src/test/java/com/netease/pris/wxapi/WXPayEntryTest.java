package com.netease.pris.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.netease.library.ui.payment.RechargeActivity;
import com.netease.pris.R;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 45: WeChat hands its pay answer to the manifest's WXPayEntryActivity, which passes the answer's
 * code on to the open recharge page (its JS callback) and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void payAnswerReachesTheRechargePage() {
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
                RechargeActivity.createIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();
        WebView page = recharge.findViewById(R.id.webview);

        PayResp resp = new PayResp(); // as WeChat sends it: the user backed out of paying
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://paycancel";
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000d00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000d00, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();

        assertTrue(entry.isFinishing());
        assertTrue(Screen.waitFor(() -> ("active.payforweixincallback('" + PayResp.ErrCode.ERR_USER_CANCEL + "')")
                .equals(shadowOf(page).getLastEvaluatedJavascript())));
    }
}
